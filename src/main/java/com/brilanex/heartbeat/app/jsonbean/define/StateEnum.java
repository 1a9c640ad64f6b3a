/*
 * Pairs each state with the string code returned by getType; the A, I, IDLE, VIDEO and VOICE codes
 * match those in OnlineState.
 */
package com.brilanex.heartbeat.app.jsonbean.define;

public enum StateEnum {
    ACTIVITY("A"),   //活动中
    INVALID("I"),    //已失效
    IDLE("IDLE"),    //空闲状态
    VIDEO("VIDEO"),  //忙碌状态
    VOICE("VOICE");  //语音通话中
    private String type;
    public String getType(){return type;}
    StateEnum(String type){this.type = type;}
}
