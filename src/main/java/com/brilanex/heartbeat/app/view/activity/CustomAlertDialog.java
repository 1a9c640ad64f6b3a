/*
 * Shows a confirm screen styled as a dialog, and reports the user's choice as the activity result.
 * The title, the message and whether the cancel button is visible all come from intent extras.
 */
package com.brilanex.heartbeat.app.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brilanex.heartbeat.app.R;

/**
 * 对话框样式的确认页面，用 startActivityForResult 打开。
 * extras: "title" 标题, "msg" 内容, "cancel" 是否显示取消按钮, "titleIsCancel" 不显示标题。
 * 点确定返回 RESULT_OK，取消或返回键为 RESULT_CANCELED。
 */
public class CustomAlertDialog extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_alert_dialog);
        // The default result is set first, so Back or btn_cancel finishes with RESULT_CANCELED.
        setResult(RESULT_CANCELED);

        Intent intent = getIntent();
        TextView txt_title = (TextView) findViewById(R.id.tv_alert_title);
        // titleIsCancel takes priority over title; with neither extra set, the layout's own title
        // text stays.
        if (intent.getBooleanExtra("titleIsCancel", false)) {
            txt_title.setVisibility(View.GONE);
        } else if (intent.getStringExtra("title") != null) {
            txt_title.setText(intent.getStringExtra("title"));
        }
        ((TextView) findViewById(R.id.tv_alert_msg)).setText(intent.getStringExtra("msg"));

        View btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setVisibility(intent.getBooleanExtra("cancel", false) ? View.VISIBLE : View.GONE);
        btn_cancel.setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons end here; only btn_ok changes the result before finishing.
        if (v.getId() == R.id.btn_ok) {
            setResult(RESULT_OK);
        }
        finish();
    }
}
