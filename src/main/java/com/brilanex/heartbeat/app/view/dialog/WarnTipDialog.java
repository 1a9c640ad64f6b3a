/*
 * Confirmation dialog with a message and two buttons that both use one click handler. The OK
 * button maps to 1, and every other view maps to 0. That number goes to the listener set through
 * setBtnOkLinstener. Without a listener, either button simply dismisses the dialog.
 */
package com.brilanex.heartbeat.app.view.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brilanex.heartbeat.app.R;

/**
 * 确认提示框：按确定时监听收到 which=1，按取消时收到 which=0（未设监听时取消即关闭）
 */
public class WarnTipDialog extends BaseDialog implements View.OnClickListener {
    private Button btnOk;
    private Button btnCancel;
    private DialogInterface.OnClickListener listener;

    public WarnTipDialog(Activity context, String msg) {
        super(context);
        setContentView(R.layout.dialog_warn_tip);
        ((TextView) findViewById(R.id.tv_warn_msg)).setText(msg);
        btnOk = (Button) findViewById(R.id.btn_warn_ok);
        btnCancel = (Button) findViewById(R.id.btn_warn_cancel);
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    public void setBtnOkLinstener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    public void setOkButtonText(String text) {
        btnOk.setText(text);
    }

    public void setCancelButtonText(String text) {
        btnCancel.setText(text);
    }

    @Override
    public void onClick(View v) {
        int which = v == btnOk ? 1 : 0;
        if (listener != null) {
            // With a listener set, the dialog stays open here, so the listener must call dismiss
            // on the DialogInterface it receives if it should close.
            listener.onClick(this, which);
        } else {
            dismiss();
        }
    }
}
