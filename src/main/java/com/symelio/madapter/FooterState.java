/*
 * Integer codes for footer states: -1 marks an invalid state, and 0 to 3 are the usable ones.
 */
package com.symelio.madapter;

public class FooterState{
    public static final int STATE_INVALID = -1; //无效了
    public static final int STATE_LOAD_MORE = 0;//加载更多
    public static final int STATE_NO_MORE = 1;  //没有更多
    public static final int STATE_ERROR = 2;    //加载出错
    public static final int STATE_GONE = 3;     //隐藏
}
