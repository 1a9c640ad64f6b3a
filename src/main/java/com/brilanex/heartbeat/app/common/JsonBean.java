/*
 * One province entry of the picker data; Gson fills name and city from JSON keys of the same
 * names, and city may be null.
 */
package com.brilanex.heartbeat.app.common;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.ArrayList;

/**
 * 城市选择器的一个省(assets/province.json 的一项)：省名和下属城市名
 */
public class JsonBean implements IPickerViewData {
    private String name;
    private ArrayList<String> city;

    public String getName() {
        return name;
    }

    public ArrayList<String> getCity() {
        return city;
    }

    /**
     * 选择器第一列显示的文字
     */
    @Override
    public String getPickerViewText() {
        return name;
    }
}
