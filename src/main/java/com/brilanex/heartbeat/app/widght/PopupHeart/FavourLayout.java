/*
 * Sends up hearts: each call of the no-argument addView adds a heart at the bottom centre. The
 * heart rises toward the top over three seconds, slowing as it goes, drifting sideways by a random
 * amount and fading. It is then removed.
 */
package com.brilanex.heartbeat.app.widght.PopupHeart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brilanex.heartbeat.app.R;

import java.util.Random;

/**
 * 点赞飘心：每次 addView() 在底部中间放一颗心，向上飘到顶部，途中左右偏移并淡出，然后移除。
 */
public class FavourLayout extends RelativeLayout {

    private static final int DURATION = 3000;

    private final Random random = new Random();

    public FavourLayout(Context context) {
        super(context);
    }

    public FavourLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addView() {
        final ImageView heart = new ImageView(getContext());
        heart.setImageResource(R.drawable.favour_heart);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        addView(heart, lp);

        // The heart rises by the layout height less its own height, so it ends at the top edge.
        // This needs the layout to be measured already, because getHeight is 0 before then.
        int rise = getHeight() - heart.getDrawable().getIntrinsicHeight();
        // The drift ranges up to a quarter of the width either way; for example, a 400px-wide
        // layout gives between -100 and 100px.
        float drift = (random.nextFloat() - 0.5f) * getWidth() / 2;
        heart.animate()
                .translationY(-rise)
                .translationX(drift)
                .alpha(0f)
                .setDuration(DURATION)
                .setInterpolator(new DecelerateInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        removeView(heart);
                    }
                });
    }
}
