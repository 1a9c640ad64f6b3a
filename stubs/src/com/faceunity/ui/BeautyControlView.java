// Stand-in written for this app: the FaceUnity beauty control panel, three level bars (smoothing, whitening, rosiness) reporting to its listener.
package com.faceunity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.faceunity.OnFUControlListener;

public class BeautyControlView extends LinearLayout {
    private OnFUControlListener listener;

    public BeautyControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // This stub builds only these three level bars; FaceUnity's own panel also offers
        // face-shape and filter controls, which have no counterpart here.
        String[] names = {"磨皮", "美白", "红润"};
        for (int i = 0; i < names.length; i++) {
            final int which = i;
            TextView label = new TextView(context);
            label.setText(names[i]);
            addView(label);
            SeekBar bar = new SeekBar(context);
            bar.setMax(100);
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (listener == null) {
                        return;
                    }
                    float level = progress / 100f;
                    if (which == 0) {
                        listener.onBlurLevelSelected(level);
                    } else if (which == 1) {
                        listener.onColorLevelSelected(level);
                    } else {
                        listener.onRedLevelSelected(level);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            addView(bar);
        }
    }

    public void setOnFUControlListener(OnFUControlListener listener) {
        this.listener = listener;
    }
}
