/*
 * Binds an Alipay or WeChat withdrawal account from a form of real name, account, phone number and
 * ID number. The channel comes from the "bindType" intent extra and decides the title, labels,
 * hint, request field name and HttpAction. A shared TextWatcher turns the bind button on or off as
 * the user types. It is attached in setListener and removed in onDestroy. Tapping bind opens a
 * confirmation dialog, and confirming it runs bindAlipay. bindAlipay validates again, posts the
 * request, and on success hands cardAccount and bindType back to the caller with RESULT_OK before
 * finishing.
 */
package com.brilanex.heartbeat.app.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.loopj.android.http.RequestParams;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.common.UIUtils;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.net.http.HttpResponseCallback;
import com.brilanex.heartbeat.app.view.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:绑定提现渠道
 */
public class BindCashChannelActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_bind;
    private TextView btn_account_type;
    private EditText et_real_name;
    private EditText et_account;
    private EditText et_phone_num;
    private EditText et_idcard;
    private TextChange watcher;

    /**
     * Holds BindChannel_alipay or BindChannel_wechat. It is read in initView for the labels and in
     * bindAlipay for the request, and it is echoed back in the result intent.
     */
    private int curBindType;//当前绑定渠道

    public static final int BindChannel_alipay = 0;
    public static final int BindChannel_wechat = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This is read before super.onCreate, so the channel is set before anything the base
        // onCreate runs. A missing extra falls back to Alipay.
        curBindType = getIntent().getIntExtra("bindType", BindChannel_alipay);
        setContentView(R.layout.activity_bind_cash_channel);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initControl() {
        txt_back.setVisibility(View.VISIBLE);
        btn_account_type = findViewById(R.id.tv_account_type);
        et_real_name = findViewById(R.id.et_real_name);
        et_account = findViewById(R.id.et_account);
        et_phone_num = findViewById(R.id.et_phone);
        et_idcard = findViewById(R.id.et_idcard);
        btn_bind = findViewById(R.id.btn_binde);
    }

    @Override
    protected void onDestroy() {
        // Detaches the one watcher instance that setListener attached to all four fields.
        et_real_name.removeTextChangedListener(watcher);
        et_account.removeTextChangedListener(watcher);
        et_phone_num.removeTextChangedListener(watcher);
        et_idcard.removeTextChangedListener(watcher);
        super.onDestroy();
    }

    @Override
    protected void initView() {
        //初始化控件

        if (curBindType == BindChannel_alipay) {
            txt_title.setText(R.string.bind_title_alipay);
            btn_account_type.setText(R.string.bind_account);
            et_account.setHint(R.string.bind_account_tip);
        } else if (curBindType == BindChannel_wechat) {
            txt_title.setText(getString(R.string.bind_title_wechat));
            btn_account_type.setText(R.string.bind_account_wecat);
            et_account.setHint(R.string.bind_account_wechat_tip);
        }
        UIUtils.setButtonEnabled(context, btn_bind, true);

    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setListener() {
        txt_back.setOnClickListener(this);
        btn_bind.setOnClickListener(this);
        // One watcher serves all four fields because each callback re-reads every field rather
        // than using the changed text.
        watcher = new TextChange();
        et_real_name.addTextChangedListener(watcher);
        et_account.addTextChangedListener(watcher);
        et_phone_num.addTextChangedListener(watcher);
        et_idcard.addTextChangedListener(watcher);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The dialog's negative button has no listener, so it only closes the dialog. Tapping
            // outside also cancels it. Only the positive button submits.
            case R.id.btn_binde:
                //绑定提现账号
                AlertDialog dlg = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
                        .setTitle("真实信息确认")
                        .setMessage("请再次确认姓名，账号，手机，身份证一致且正确，否则款项误打，后果自负")
                        .setPositiveButton("确认正确", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                bindAlipay();

                            }
                        })
                        .setNegativeButton("取消", null)
                        .create();
                dlg.setCanceledOnTouchOutside(true);
                dlg.show();
                break;


            // Finishes without setting a result, so the caller receives RESULT_CANCELED.
            case R.id.img_back:
                showLongToast("取消绑定");
                Utils.finish(this);
                break;
            default:
                break;

        }
    }

    /**
     * 绑定提现账号
     */
    public void bindAlipay() {
        String name = et_real_name.getText().toString().trim();
        String acount = et_account.getText().toString().trim();
        String phone = et_phone_num.getText().toString().trim();
        String idcard = et_idcard.getText().toString().trim();
        // Checks run in order, and only the first failure is toasted. A name must be 1 to 4
        // characters long, so a 5-character name is rejected. The phone number must be exactly 11
        // characters. The ID must be 15 to 18 characters, so 16 passes and 14 fails.
        if (TextUtils.isEmpty(name) || name.length() < 1 || name.length() > 4) {
            Utils.showShortToast(context, "请正确输入真实姓名");
            return;
        } else if (TextUtils.isEmpty(acount)) {
            Utils.showShortToast(context, "请正确输入绑定账号");
            return;
        } else if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            Utils.showShortToast(context, "请正确输入手机号");
            return;
        } else if (TextUtils.isEmpty(idcard) || idcard.length() < 15 || idcard.length() > 18) {
            Utils.showShortToast(context, "请正确输入证件");
            return;
        }

        RequestParams params = new RequestParams();
        HttpAction action;
        // Any bindType other than Alipay is posted as WeChat.
        if (curBindType == BindChannel_alipay) {
            params.put("aliPayAccount", acount);
            action = HttpAction.BindAlipay;
        } else {
            params.put("wechatPayAccount", acount);
            action = HttpAction.BindWechat;
        }
        // These three fields are sent the same way for both channels.
        params.put("realName", name);
        params.put("phoneNum", phone);
        params.put("idCard", idcard);

        // Both response callbacks dismiss this dialog.
        getLoadingDialog().show();
        netClient.post(action, params, new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                try {

                    String accountData = data.getString("cardAccount");

                    getLoadingDialog().dismiss();
                    showLongToast("绑定成功");

                    // The result carries the server's cardAccount and the channel, so the caller
                    // can tell which account was bound.
                    Intent intent = new Intent();
                    intent.putExtra("cardAccount", accountData);
                    intent.putExtra("bindType", curBindType);
                    setResult(RESULT_OK, intent);
                    Utils.finish(context);
                } catch (JSONException ex) {
                    ex.printStackTrace();

                }
            }

            @Override
            public void onResponseFailure(String errorCode, String info) {
                getLoadingDialog().dismiss();
                // The server's info text is shown after a fixed prompt prefix.
                Utils.showShortToast(getBaseContext(), "提示：" + info);
            }
        });
    }


    /**
     * Decides whether the bind button is enabled each time any of the four fields changes.
     */
    class TextChange implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            boolean Sign1 = et_real_name.getText().length() > 0 ? true : false;
            boolean Sign2 = et_account.getText().length() > 0 ? true : false;
            // The phone check passes only for exactly 11 trimmed characters that Utils.isMobileNO
            // also accepts. A 10-digit entry fails before isMobileNO is called.
            boolean Sign3 = true;

            String phoneNum = et_phone_num.getText().toString().trim();
            if (phoneNum.length() == 11) {
                if (Utils.isMobileNO(phoneNum) == false)
                    Sign3 = false;

            } else
                Sign3 = false;

            // Requires a non-empty name, a non-empty account and a valid phone number. The ID
            // field is checked only when bindAlipay runs.
            UIUtils.setButtonEnabled(context, btn_bind, Sign1 && Sign2 && Sign3);
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void afterTextChanged(Editable arg0) {
        }
    }


}
