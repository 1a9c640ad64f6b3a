/*
 * Lets the signed-in user turn profit coins into a cash withdrawal through one of two bound payout
 * channels. When the page becomes visible, getBindState fetches the bound account strings,
 * parseBindDate stores them, and initView redraws the balance, withdrawable amount and channel
 * rows from SystemConfig's user and those strings. The amount is picked from the fixed cash_quota
 * list into selectNub, and each withdraw button checks that its channel is bound before
 * withdrawCashAlipay posts the request with channel type 0 or 1. Binding happens in
 * BindCashChannelActivity, whose returned account JSON goes through the same parseBindDate path.
 */
package com.brilanex.heartbeat.app.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.loopj.android.http.RequestParams;
import com.brilanex.heartbeat.app.Constants;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.net.http.HttpResponseCallback;
import com.brilanex.heartbeat.app.view.BaseActivity;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现界面
 *
 */
public class WithdrawCashActivity extends BaseActivity implements View.OnClickListener {
    private TextView          txt_money;
    private TextView          txt_can_cash;
    private TextView          txt_channel_alipay;
    private TextView          txt_channel_wechat;
    private Button            btn_binde_alipay;
    private Button            btn_binde_wechat;
    private TextView          txt_record;
    private TextView          txt_cash_num;
    /**
     * Bound account strings. Null, empty or the text "null" all count as unbound, because
     * org.json's getString returns "null" for a JSON null value.
     */
    private String            mBindAlipayAccount;
    private String            mBindWechatAccount;
    private OptionsPickerView pvMoneySelecter;
    /**
     * The coin amount chosen in the picker. 0 means nothing has been chosen yet, which stops
     * withdrawCashAlipay before any request.
     */
    private int               selectNub;
    /**
     * Amounts offered by the picker, compared directly against profitCoin. The picker's selected
     * index maps straight back into this array.
     */
    private int[]             cash_quota = { 5000, 10000, 20000, 30000, 40000, 50000, 60000, 80000,
            100000, 200000, 500000 };

    /**
     * Request code shared by both bind screens. onActivityResult parses the returned account only
     * for this code.
     */
    public final static int   RETRUN_CODE_BIND =  727;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_withdraw_cash);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initControl() {
        txt_back.setVisibility(View.VISIBLE);
        txt_right.setVisibility(View.GONE);
        txt_right.setText(getString(R.string.cash_rule));
        txt_title.setText(getString(R.string.cash_titile));
        txt_money = (TextView) findViewById(R.id.tv_recvice_num);
        txt_can_cash = (TextView) findViewById(R.id.tv_can_cash_num);
        txt_cash_num = (TextView) findViewById(R.id.tv_sel_num);

        txt_channel_alipay = (TextView) findViewById(R.id.tv_chagnnel_account);
        txt_channel_wechat = (TextView) findViewById(R.id.tv_chagnnel_wechat);

        btn_binde_alipay = (Button) findViewById(R.id.btn_binde);
        btn_binde_wechat = (Button) findViewById(R.id.btn_binde_wechat);

        txt_record = (TextView) findViewById(R.id.tv_record);
    }

    @Override
    protected void initView() {
        if (SystemConfig.getMainUser() != null) {
            txt_money.setText(String.format(getString(R.string.format_money),SystemConfig.getMainUser().getProfitCoin()));
            // The withdrawable amount is the profit coin balance divided by 100 as a float. For
            // example, 12345 coins are passed to the format as 123.45.
            txt_can_cash.setText(String.format(getString(R.string.format_rmb_float), SystemConfig.getMainUser().getProfitCoin().floatValue() / 100.0F));

            // A channel counts as bound when its string is non-empty and not the text "null"
            // (ignoring case). The button then reads modify instead of bind.
            if (mBindAlipayAccount != null && !TextUtils.isEmpty(mBindAlipayAccount) && !mBindAlipayAccount.equalsIgnoreCase("null")) {
                txt_channel_alipay.setText(mBindAlipayAccount);
                btn_binde_alipay.setText(R.string.opr_modify);
            } else {
                txt_channel_alipay.setText(R.string.cash_channel_none);
                btn_binde_alipay.setText(R.string.opr_binde);
            }

            if (!TextUtils.isEmpty(mBindWechatAccount) && !mBindWechatAccount.equalsIgnoreCase("null")) {
                txt_channel_wechat.setText(mBindWechatAccount);
                btn_binde_wechat.setText(R.string.opr_modify);
            } else {
                txt_channel_wechat.setText(R.string.cash_channel_none);
                btn_binde_wechat.setText(R.string.opr_binde);
            }
        } else {
            // Without a signed-in user object nothing is drawn, and reload is called instead.
            reload();
        }
    }

    @Override
    protected void initData() {
    }


    @Override
    protected void setListener() {
        txt_back.setOnClickListener(this);
        txt_right.setOnClickListener(this);
        btn_binde_alipay.setOnClickListener(this);
        btn_binde_wechat.setOnClickListener(this);
        txt_record.setOnClickListener(this);
        findViewById(R.id.btn_cash_alipay).setOnClickListener(this);
        findViewById(R.id.btn_cash_wechat).setOnClickListener(this);
        findViewById(R.id.layout_sel_num).setOnClickListener(this);
    }

    @Override
    protected void loadDataOnVisible() {
        // Bind state is fetched again each time the page becomes visible, so a changed account
        // shows on return.
        getBindState();
    }

    @Override
    public void onClick(View v) {
        // Only the two bind cases use this Intent.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.img_back:
                Utils.finish(this);
                break;
            case R.id.txt_right:
                Utils.start_Activity(this, WebViewActivity.class,
                        new BasicNameValuePair("URL",
                                Constants.StaticResUrl + "staticResource/rule/withdrawcash.html"),
                        new BasicNameValuePair("Title", "兑换规则说明"));
                break;
            case R.id.layout_sel_num:
                InitMoneyNumSelecter();
                break;
            case R.id.btn_cash_alipay:
                // A tap on an unbound channel only produces a toast. A bound one submits with
                // platform type 0 for Alipay and 1 for WeChat.
                if (TextUtils.isEmpty(mBindAlipayAccount)
                        || mBindAlipayAccount.equals("null")) {
                    Utils.showShortToast(context, getString(R.string.cash_tip_no_bind_ali));
                } else {
                    withdrawCashAlipay(0);
                }
                break;
            case R.id.btn_cash_wechat:
                if (TextUtils.isEmpty(mBindWechatAccount)
                        || mBindWechatAccount.equals("null")) {
                    Utils.showShortToast(context, getString(R.string.cash_tip_no_bind_wechat));
                } else {
                    withdrawCashAlipay(1);
                }
                break;
            case R.id.btn_binde:
                // bindType 0 and 1 match the platform types sent on withdrawal.
                intent.setClass(this, BindCashChannelActivity.class);
                intent.putExtra("bindType", 0);
                startActivityForResult(intent, RETRUN_CODE_BIND);
                break;
            case R.id.btn_binde_wechat:
                intent.setClass(this, BindCashChannelActivity.class);
                intent.putExtra("bindType", 1);
                startActivityForResult(intent, RETRUN_CODE_BIND);
                break;
            case R.id.tv_record:
                Utils.start_Activity(this, CashRecordActivity.class);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The bind screen returns the account as a JSON string in "cardAccount". It goes through
        // parseBindDate, which also redraws the page.
        if(resultCode == RESULT_OK && requestCode == RETRUN_CODE_BIND){
            //获取绑定账户信息
            String cardAccount = data.getStringExtra("cardAccount");
            try {
                parseBindDate(new JSONObject(cardAccount));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 选择金额
    */
    private void InitMoneyNumSelecter() {
        // A new picker is built on every tap. options1 indexes cash_quota because the picker's
        // items are filled from that array in order below.
        pvMoneySelecter = new OptionsPickerBuilder(WithdrawCashActivity.this,
                new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        //返回的分别是三个级别的选中位置
                        int num = cash_quota[options1];
                        // The chosen amount is compared with profit coins as an int. With 15000
                        // coins, choosing 20000 only shows a toast and the earlier selectNub
                        // stays.
                        if(num > SystemConfig.getMainUser().getProfitCoin().intValue()){
                            showShortToast("余额不足");
                            return;
                        }
                        selectNub = cash_quota[options1];
                        txt_cash_num.setText(String.format(getString(R.string.format_wealth), selectNub));
                    }
                })
                .setTitleText(getString(R.string.cash_num_nosel))
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();

        ArrayList<Integer> cupNUm = new ArrayList<Integer>();
        for (int i : cash_quota) {
            cupNUm .add(i);
        }
        pvMoneySelecter.setPicker(cupNUm);
        pvMoneySelecter.show();
    }

    //解析绑定账户的信息
    private void parseBindDate(JSONObject data) throws JSONException {
        // Both keys must be present. If "wechatPayAccount" is missing, the Alipay value is already
        // stored but initView is skipped, because the exception escapes before it.
        mBindAlipayAccount = data.getString("aliPayAccount");
        mBindWechatAccount = data.getString("wechatPayAccount");
        initView();
    }

    //获取绑定状态
    private void getBindState() {
        // The request carries no parameters, and the reply must hold a "cardAccount" object for
        // parsing to succeed.
        RequestParams params = new RequestParams();
        getLoadingDialog().show();
        netClient.post(HttpAction.BindAccountGet, params, new HttpResponseCallback() {

            @Override
            public void onResponseSuccess(JSONObject data) {
                try {
                    data = data.getJSONObject("cardAccount");
                    parseBindDate(data);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                // The loading dialog is closed even when parsing fails, since the catch above
                // swallows the error.
                getLoadingDialog().dismiss();
            }

            @Override
            public void onResponseFailure(String errorCode, String info) {
                dismissLoadingDialog();
                Utils.showShortToast(getBaseContext(), "提示：" + info);
            }
        });
    }

    /**
     * 提交提现请求
     */
    private void withdrawCashAlipay(int type) {
        // Nothing is sent until an amount has been picked.
        if (selectNub == 0) {
            Utils.showShortToast(context, getString(R.string.cash_num_nosel));
            return;
        }

        RequestParams params = new RequestParams();
        params.put("coinNum", selectNub);
        params.put("platFormType", type);
        getLoadingDialog().show();
        netClient.post(HttpAction.WithdrawCashAlipay, params, new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                try {
                    // The reply's profit balance replaces the local one and is redrawn. selectNub
                    // is not reset, so the same amount stays selected for a further request.
                    BigDecimal value = new BigDecimal(data.getDouble("profitCoin"));
                    SystemConfig.getMainUser().setProfitCoin(value);
                    initView();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                getLoadingDialog().dismiss();
                showLongToast("已提交成功");
            }

            @Override
            public void onResponseFailure(String errorCode, String info) {
                // On failure the dialog closes and the server message is toasted. The balance is
                // unchanged.
                dismissLoadingDialog();
                Utils.showShortToast(getBaseContext(), "提示：" + info);
            }
        });
    }
}
