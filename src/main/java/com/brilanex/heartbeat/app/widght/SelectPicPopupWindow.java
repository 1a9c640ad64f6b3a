/*
 * Shows a bottom menu in a PopupWindow inflated from a layout. The given item ids forward their
 * clicks to the caller's listener, and btn_cancel closes the popup. The public constructor uses
 * the photo layout, while the package constructor lets a subclass pass its own layout and item
 * ids.
 */
package com.brilanex.heartbeat.app.widght;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.brilanex.heartbeat.app.R;

/**
 * 底部弹出的选图菜单：拍照（R.id.Layout_take_photo）、从相册选择（R.id.Layout_pick_photo）交给
 * itemsOnClick 处理，取消和点外面只是关闭。
 * 包着一个 PopupWindow 而不继承它：showAtLocation 只有 View 的重载，调用处的 findViewById(...) 才不会有歧义。
 */
public class SelectPicPopupWindow {
    private final PopupWindow window;

    public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        this(context, itemsOnClick, R.layout.popup_select_pic, R.id.Layout_take_photo, R.id.Layout_pick_photo);
    }

    SelectPicPopupWindow(Context context, View.OnClickListener itemsOnClick, int layout, int... itemIds) {
        View view = LayoutInflater.from(context).inflate(layout, null);
        // Full width and wrapped height; the last argument makes the popup focusable, so it takes
        // touch and key input while shown.
        window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        for (int id : itemIds) {
            // Each id must exist in the layout, or findViewById returns null and this call throws.
            // Item clicks do not close the popup, so the listener has to call dismiss itself.
            view.findViewById(id).setOnClickListener(itemsOnClick);
        }
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Colour 0 is a fully transparent background; with setOutsideTouchable below, a touch
        // outside the popup closes it.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setOutsideTouchable(true);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        window.showAtLocation(parent, gravity, x, y);
    }

    public void dismiss() {
        window.dismiss();
    }
}
