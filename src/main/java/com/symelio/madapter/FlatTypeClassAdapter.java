package com.symelio.madapter;

/**
 * FlatTypeAdapter 的基础实现，item 数据原样返回，只需实现 onFlattenClass。<br>
 */
public abstract class FlatTypeClassAdapter implements FlatTypeAdapter {


    /**
     * 返回用于匹配 ViewHolderProvider 的类型
     */
    @Override
    public abstract Class onFlattenClass(Object from);


    /**
     * 原样返回 item
     */
    @Override
    public Object onFlattenItem(Object from) {
        // Returns the same instance unchanged, so the provider binds the original item object.
        return from;
    }

}
