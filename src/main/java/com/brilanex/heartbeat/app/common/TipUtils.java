/*
 * Keeps badge TextViews grouped by tip type name and updates them together. getInstance lazily
 * creates one shared object. Screens register views with AttachView and remove them with
 * DeattachView, and NotifyTip sets the count text and visibility on every view under one name.
 * Counts are not stored, so a view attached after a NotifyTip shows nothing until the next call
 * for its name.
 */
package com.brilanex.heartbeat.app.common;

import android.view.View;
import android.widget.TextView;

import com.brilanex.heartbeat.app.util.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述：消息提示框<br>
 */
public class TipUtils {

    private static TipUtils _sp = null;

    public static TipUtils getInstance() {

        if (_sp == null) {
            _sp = new TipUtils();
        }

        return _sp;
    }

    // 关联的view
    private Map<String, List<TextView>> viewMap = new HashMap<String, List<TextView>>();

    /**
     * Tip type names used as keys in viewMap; any other string works the same way as a key.
     */
    public static final String TIP_FRIEND = "Friend";
    public static final String TIP_VISITOR = "Visitor";
    public static final String TIP_CHAT = "Chat";
    public static final String TIP_GIFT = "Gift";
    public static final String TIP_TASK = "Task";
    public static final String TIP_SYSTEM = "System";
    public static final String TIP_BILL = "Bill";
    public static final String TIP_IDENTIDY = "Identity";
    public static final String TIP_ALBUM = "Album";

    private TipUtils() {

    }

    /**
     * <b>方法说明：</b>绑定某种类型的提示框<br>
     *
     * @param tipName
     * @param view
     */
    public void AttachView(String tipName, TextView view) {
        List<TextView> cList = null;
        if (!viewMap.containsKey(tipName)) {
            cList = new ArrayList<TextView>();
            viewMap.put(tipName, cList);
        } else {
            cList = viewMap.get(tipName);
        }

        // List.contains compares with equals, so a view attached twice is kept once and updated
        // once per notification.
        if (!cList.contains(view))// not repeat
        {
            cList.add(view);
        }
    }

    /**
     * <b>方法说明：</b>解除绑定某种类型的提示框<br>
     *
     * @param tipName
     * @param view
     */
    public void DeattachView(String tipName, TextView view) {

        if (viewMap.containsKey(tipName)) {
            List<TextView> cList = viewMap.get(tipName);
            cList.remove(view);

            // The name's entry is dropped when its last view goes, and AttachView creates a fresh
            // list if the name is used again.
            if (cList.size() == 0) {
                viewMap.remove(tipName);
            }
        }
    }

    /**
     * <b>方法说明：</b>消息通知<br>
     * <b>功能描述：</b>1.通知改变数字 2.是否显示<br>
     *
     * @param num
     */
    public void NotifyTip(String tipName, int num) {
        String numStr = String.valueOf(num);

        if (viewMap.containsKey(tipName)) {
            List<TextView> cList = viewMap.get(tipName);
            for (TextView tv : cList) {
                // Zero hides the views with INVISIBLE, which keeps their layout space. Any other
                // value, negatives included, shows them with the text from
                // NumberUtils.formatCount.
                if (num != 0) {
                    tv.setVisibility(View.VISIBLE);

                    tv.setText(NumberUtils.formatCount(num));
                } else {
                    tv.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
