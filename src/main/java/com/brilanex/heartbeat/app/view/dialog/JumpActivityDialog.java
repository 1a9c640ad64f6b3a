/*
 * A confirmation dialog that, on OK, closes itself and starts the given Intent from the context,
 * which must therefore be an Activity; cancel and the back area only close it. The class-based
 * constructor creates an empty Intent through the other constructor and then points it at the
 * target class.
 */
package com.brilanex.heartbeat.app.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.common.Utils;

//跳转到某个Activity
public class JumpActivityDialog extends BaseDialog implements View.OnClickListener {

    private Intent intent;
    private Context context;
    private TextView txt_title_sub;
    public JumpActivityDialog(Context context,String title,String ok_btn_str,Class<?> jump_toClass) {
        this(context, title, ok_btn_str,new Intent());
        intent.setClass(context,jump_toClass);
    }

    public JumpActivityDialog(Context context,String title,String ok_btn_str,Intent intent) {
        super(context);
        this.context=context;
        setContentView(R.layout.layout_dialog_jumo_activity);
        TextView btn_ok=(TextView)findViewById(R.id.btn_ok);
        TextView txt_title=(TextView)findViewById(R.id.tv_title);
        txt_title.setText(title);
        // An empty or null label keeps the layout's default OK text.
        if(!TextUtils.isEmpty(ok_btn_str)) {
            btn_ok.setText(ok_btn_str);
        }
        this.intent=intent;
        btn_ok.setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.layout_back).setOnClickListener(this);

    }

    public void setSubTitle(String title){
        TextView txt_title_sub=(TextView)findViewById(R.id.tv_title_sub);
        // The subtitle view is only made visible here.
        txt_title_sub.setVisibility(View.VISIBLE);
        txt_title_sub.setText(title);
    }
    @Override
    public void dismiss() {
        // Clears the context and intent, so the dialog cannot start an activity after this.
        context=null;
        intent=null;
        if (isShowing()) {
            super.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
            case R.id.layout_back:
                super.dismiss();
                break;
            case R.id.btn_ok:
                // Uses the base dismiss so context and intent are not nulled before start_Activity
                // reads them.
                super.dismiss();
                Utils.start_Activity((Activity) context,intent);
                break;
        }
    }
}
