/*
 * A ProgressDialog built from just a context, using the default progress dialog theme.
 */
package com.brilanex.heartbeat.app.view.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 下载更新时显示进度的对话框
 */
public class CommonProgressDialog extends ProgressDialog {

    public CommonProgressDialog(Context context) {
        super(context);
    }
}
