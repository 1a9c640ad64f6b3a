// Replacement written for this app (CustomPopWindow is not served): a PopupWindow built step by step, dimming the screen behind.
package com.example.zhouwei.library;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class CustomPopWindow {
    private final PopupWindow popupWindow;
    private final Window dimmedWindow;
    private final float darkAlpha;

    private CustomPopWindow(PopupWindowBuilder b) {
        popupWindow = new PopupWindow(b.view, b.width, b.height, b.focusable);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(b.outsideTouchable);
        dimmedWindow = b.backgroundDark && b.context instanceof Activity ? ((Activity) b.context).getWindow() : null;
        darkAlpha = b.darkAlpha;
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setAlpha(1f);
            }
        });
    }

    private void setAlpha(float alpha) {
        if (dimmedWindow == null) return;
        WindowManager.LayoutParams lp = dimmedWindow.getAttributes();
        lp.alpha = alpha;
        dimmedWindow.setAttributes(lp);
    }

    public CustomPopWindow showAtLocation(View parent, int gravity, int x, int y) {
        // This stub dims the window when the popup is shown and applies the alpha as given, with
        // no range check; the library's CustomPopWindow dims when it is built and uses 0.7 for any
        // alpha outside 0 to 1.
        setAlpha(darkAlpha);
        popupWindow.showAtLocation(parent, gravity, x, y);
        return this;
    }

    public void dissmiss() {
        popupWindow.dismiss();
    }

    public static class PopupWindowBuilder {
        private final Context context;
        private View view;
        private int width = WindowManager.LayoutParams.WRAP_CONTENT;
        private int height = WindowManager.LayoutParams.WRAP_CONTENT;
        private boolean focusable, outsideTouchable, backgroundDark;
        private float darkAlpha = 0.7f;

        public PopupWindowBuilder(Context context) {
            this.context = context;
        }

        public PopupWindowBuilder setView(View view) {
            this.view = view;
            return this;
        }

        public PopupWindowBuilder enableBackgroundDark(boolean dark) {
            backgroundDark = dark;
            return this;
        }

        public PopupWindowBuilder setBgDarkAlpha(float alpha) {
            darkAlpha = alpha;
            return this;
        }

        public PopupWindowBuilder size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public PopupWindowBuilder setFocusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        public PopupWindowBuilder setOutsideTouchable(boolean touchable) {
            outsideTouchable = touchable;
            return this;
        }

        public CustomPopWindow create() {
            return new CustomPopWindow(this);
        }
    }
}
