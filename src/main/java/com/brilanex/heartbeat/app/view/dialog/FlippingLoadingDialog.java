/*
 * Loading dialog on the BaseDialog style that shows a changeable message and ignores touches
 * outside it. After setWaitMode, the back key can no longer close it, and only dismiss() from code
 * ends it.
 */
package com.brilanex.heartbeat.app.view.dialog;

import android.content.Context;
import android.widget.TextView;

import com.brilanex.heartbeat.app.R;

/**
 * 加载中提示框，可按返回键关闭；等待模式下不能关闭
 */
public class FlippingLoadingDialog extends BaseDialog {
    private TextView txtLoading;

    public FlippingLoadingDialog(Context context, String msg) {
        super(context);
        setContentView(R.layout.dialog_flipping_loading);
        setCanceledOnTouchOutside(false);
        txtLoading = (TextView) findViewById(R.id.tv_loading_text);
        txtLoading.setText(msg);
    }

    public void setText(String msg) {
        txtLoading.setText(msg);
    }

    /**
     * 等待网络恢复时使用，只能由程序关闭
     */
    public void setWaitMode() {
        setCancelable(false);
    }
}
