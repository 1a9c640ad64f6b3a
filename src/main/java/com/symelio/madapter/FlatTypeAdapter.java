package com.symelio.madapter;

/**
 * 把各数据 item 映射为对应的类型和要绑定的数据。<br>
 */
public interface FlatTypeAdapter {


    /**
     * 根据 item 返回用于匹配 ViewHolderProvider 的类型
     */
    Class<?> onFlattenClass(Object from);

    /**
     * 返回 item 实际需要绑定的数据
     */
    Object onFlattenItem(Object from);


}
