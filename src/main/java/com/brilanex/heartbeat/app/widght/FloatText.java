/*
 * Popup that floats text up from just above an anchor and fades it out. show measures the text and
 * makes the transparent, untouchable window taller than the text by twice its height. It then
 * places the window above the anchor and animates the text up through that space before
 * dismissing.
 */
package com.brilanex.heartbeat.app.widght;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 飘字效果：在锚点 view 上方显示一段文字（如点赞的 "+1"），向上飘起并淡出后自动消失。
 */
public class FloatText extends PopupWindow {

    /**
     * Length of the rise and fade, in milliseconds.
     */
    private static final int DURATION = 800;

    private final TextView mText;

    public FloatText(Context context) {
        super(context);
        mText = new TextView(context);
        mText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        setContentView(mText);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setTouchable(false);
    }

    /**
     * textSize 单位为 sp
     */
    public void setTextInfo(String text, int color, int textSize) {
        mText.setText(text);
        mText.setTextColor(color);
        mText.setTextSize(textSize);
    }

    /**
     * 在 anchor 正上方飘起文字；上一次还没飘完时先收起。
     */
    public void show(View anchor) {
        if (isShowing()) {
            dismiss();
        }
        // Padding is cleared so the measurement covers the text alone, not the padding left by a
        // previous show.
        mText.setPadding(0, 0, 0, 0);
        mText.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int textHeight = mText.getMeasuredHeight();
        // The window is taller than the text by the rise, and the text starts at its bottom.
        int rise = textHeight * 2;
        mText.setPadding(0, rise, 0, 0);
        setHeight(textHeight + rise);

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int x = location[0] + (anchor.getWidth() - mText.getMeasuredWidth()) / 2;
        // For example, text 30px high gives a rise of 60 and a 90px window whose top sits 90px
        // above the anchor, so the text starts just over the anchor.
        int y = location[1] - textHeight - rise;
        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);

        // Reset so a reused popup starts opaque at its resting place.
        mText.setTranslationY(0);
        mText.setAlpha(1f);
        mText.animate().translationY(-rise).alpha(0f).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    dismiss();
                }
            }
        });
    }
}
