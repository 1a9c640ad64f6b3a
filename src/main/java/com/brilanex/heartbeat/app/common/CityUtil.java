/*
 * Loads the province and city list from province.json in assets with Gson into a process-wide
 * instance obtained through getSP. initJsonData fills two parallel lists: itemLv2 at index i holds
 * the cities of the province at index i of itemLv1. It reports through the callback on the calling
 * thread.
 */
package com.brilanex.heartbeat.app.common;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 省市数据(assets/province.json)，供城市选择器用：第一列省，第二列该省的城市
 */
public class CityUtil {
    private static final String DATA_FILE = "province.json";
    private static final String[] MUNICIPALITIES = {"北京", "天津", "上海", "重庆"};
    /**
     * Created lazily by the synchronized getSP, so concurrent first calls get the same instance.
     */
    private static CityUtil _sp;

    private List<JsonBean> itemLv1 = new ArrayList<JsonBean>();
    private List<ArrayList<String>> itemLv2 = new ArrayList<ArrayList<String>>();

    public interface OnDataReadCallback {
        void onReadDone();

        void onReadFailed();
    }

    public static synchronized CityUtil getSP() {
        if (_sp == null) {
            _sp = new CityUtil();
        }
        return _sp;
    }

    /**
     * 读数据文件，两个列表整体替换；可在子线程调用
     */
    public void initJsonData(Context context, OnDataReadCallback callback) {
        List<JsonBean> provinces;
        try (Reader reader = new InputStreamReader(context.getAssets().open(DATA_FILE), StandardCharsets.UTF_8)) {
            provinces = new Gson().fromJson(reader, new TypeToken<List<JsonBean>>() {
            }.getType());
        } catch (Exception e) {
            // On any read or parse error the lists already held stay as they were.
            callback.onReadFailed();
            return;
        }
        List<ArrayList<String>> cities = new ArrayList<ArrayList<String>>();
        for (JsonBean province : provinces) {
            // A province with no city entry gets an empty list, so both lists keep the same
            // indices.
            cities.add(province.getCity() == null ? new ArrayList<String>() : province.getCity());
        }
        // Both lists are replaced by new references; a caller still holding the previous lists
        // keeps the old data.
        itemLv1 = provinces;
        itemLv2 = cities;
        callback.onReadDone();
    }

    public List<JsonBean> getItemLv1() {
        return itemLv1;
    }

    public List<ArrayList<String>> getItemLv2() {
        return itemLv2;
    }

    /**
     * 直辖市(北京、天津、上海、重庆)，带不带"市"字都算
     */
    public static boolean isMunicipality(String province) {
        if (province == null) {
            return false;
        }
        for (String name : MUNICIPALITIES) {
            // Example: " 上海市 " is trimmed and matches "上海" plus "市"; "上海市区" does not match.
            if (province.trim().equals(name) || province.trim().equals(name + "市")) {
                return true;
            }
        }
        return false;
    }
}
