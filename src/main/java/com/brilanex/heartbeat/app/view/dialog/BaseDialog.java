/*
 * Gives each subclass the same window style, since this is the only constructor and it always
 * passes R.style.BaseDialogStyle.
 */
package com.brilanex.heartbeat.app.view.dialog;

import android.app.Dialog;
import android.content.Context;

import com.brilanex.heartbeat.app.R;

/**
 * 对话框基类：无标题、透明、全屏窗口，布局自带半透明背景
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context, R.style.BaseDialogStyle);
    }
}
