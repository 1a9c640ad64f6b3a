/*
 * Shows a bottom sheet that holds a face-beauty control panel and connects that panel to a
 * listener the caller supplies. The constructor styles the window, inflates the layout and makes
 * the dialog cancelable. The panel reaches the caller only through setFUControlListener.
 */
package com.brilanex.heartbeat.app.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.faceunity.OnFUControlListener;
import com.faceunity.ui.BeautyControlView;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.jsonbean.GiftInfo;

import java.util.List;

public class BeautyConfigDialog extends Dialog implements View.OnClickListener {


    private GiftInfo selectGift;

    private View.OnClickListener onPayClickListener;

    private ViewPager viewPager;
    private List<GiftInfo> reslist;
    private int pageSize = 8;
    private TextView txt_money;
    private Context mContext;

    public BeautyConfigDialog(Context context) {
        super(context, R.style.BottomDialogStyle);

        // Zero decor padding, a MATCH_PARENT width and BOTTOM gravity together dock the sheet
        // full-width along the bottom edge of the screen.
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);

        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER;
        window.setAttributes(lp);

        mContext = context;

        setContentView(R.layout.dialog_beauty_config);

        initViews();
        initEvents();

        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    private void initViews() {
        BeautyControlView mBeautyControlView = findViewById(R.id.faceunity_control);


    }
    /**
     * Looks up the panel in the inflated layout on each call and hands it the listener, so it
     * works only after the constructor has set the content view.
     */
    public void setFUControlListener(OnFUControlListener listener) {
        BeautyControlView mBeautyControlView = findViewById(R.id.faceunity_control);
        mBeautyControlView.setOnFUControlListener(listener);
    }

    private void initEvents() {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }


}
