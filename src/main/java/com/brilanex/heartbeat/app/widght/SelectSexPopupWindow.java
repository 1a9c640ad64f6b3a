/*
 * Reuses the bottom menu popup with the sex layout, sending clicks on the boy and girl items to
 * itemsOnClick.
 */
package com.brilanex.heartbeat.app.widght;

import android.content.Context;
import android.view.View;

import com.brilanex.heartbeat.app.R;

/**
 * 底部弹出的性别菜单：男（R.id.Layout_boy）、女（R.id.Layout_girl）交给 itemsOnClick 处理，
 * 取消和点外面只是关闭。
 */
public class SelectSexPopupWindow extends SelectPicPopupWindow {

    public SelectSexPopupWindow(Context context, View.OnClickListener itemsOnClick) {
        super(context, itemsOnClick, R.layout.popup_select_sex, R.id.Layout_boy, R.id.Layout_girl);
    }
}
