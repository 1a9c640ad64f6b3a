// Stand-in written for this app: the FaceUnity beauty control panel, a plain view holding its listener.
package com.faceunity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.faceunity.OnFUControlListener;

public class BeautyControlView extends LinearLayout {
    private OnFUControlListener listener;

    public BeautyControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFUControlListener(OnFUControlListener listener) {
        this.listener = listener;
    }
}
