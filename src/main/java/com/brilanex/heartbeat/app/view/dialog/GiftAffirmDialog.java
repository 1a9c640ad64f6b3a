/*
 * Confirms and sends a gift to a target user. It shows the gift's name, price and icon, lets the
 * user pick a quantity of 1, 10 or 99, and posts the send request. The constructor runs init to
 * bind views, updateUI to load the gift from DataConfig, and updateBtnState to match the send
 * button to the balance; isInitDone then lets focus changes repeat that check. giveGift posts
 * HttpAction.GiftSend, stores the returned coin figures on the main user and reports
 * GiveReturn_Succeed through the listener, while the cancel paths report GiveReturn_Cancel.
 */
package com.brilanex.heartbeat.app.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.brilanex.heartbeat.app.DataConfig;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.common.BitmapUtil;
import com.brilanex.heartbeat.app.common.UIUtils;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.GiftInfo;
import com.brilanex.heartbeat.app.net.AddrUtils;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.net.http.HttpResponseCallback;
import com.brilanex.heartbeat.app.net.http.NetClient;
import com.brilanex.heartbeat.app.view.activity.PayActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftAffirmDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Result codes passed to OnGiveGiftResult.onResult.
     */
    public final static int GiveReturn_Cancel = 0;
    public final static int GiveReturn_Succeed = 1;
    /**
     * Channel codes sent as fromType; the album and video channels also add friendCircleId or
     * roomId to the request.
     */
    public final static String GIFT_CHANNEL_PAGE = "0";
    public final static String GIFT_CHANNEL_ALBUM = "1";
    public final static String GIFT_CHANNEL_CHAT = "2";
    public final static String GIFT_CHANNEL_VIDEO = "3";

    /**
     * This field is static, so the listener is shared by every instance and the most recent
     * setGiveReturnListener call wins.
     */
    private static OnGiveGiftResult onGiveGiftResult;
    private static BaseDialog mBaseDialog;

    private Context context;
    private String sex;
    private GiftInfo giftInfo;
    private String giftId;
    private String targetUserId;
    private String channel;
    private NetClient netClient;

    private RadioGroup radioGroup;

    private TextView txt_name, txt_price;
    private ImageView img_gift, btn_cancel;
    private Button btn_ok, btn_goto_pay;

    private String friendCircleId;
    private String roomId;

    /**
     * Set at the end of the constructor so that onWindowFocusChanged does not refresh the button
     * before the views and the gift are loaded.
     */
    private boolean isInitDone;


    public GiftAffirmDialog(Context context, String giftId, String targetUserId, String sex, String channel) {
        super(context);
        this.context = context;
        this.giftId = giftId;
        this.sex = sex;
        this.targetUserId = targetUserId;
        this.channel = channel;
        mBaseDialog = new BaseDialog(context);
        netClient = new NetClient(context);
        init();
        updateUI();
        // updateUI leaves giftInfo null for an unknown gift id, and updateBtnState reads its
        // price, so the state check is skipped in that case.
        if (giftInfo != null) {
            updateBtnState();
        }
        isInitDone = true;

    }


    private void init() {

        setContentView(R.layout.layout_dialog_gift_affirm);

        txt_name = findViewById(R.id.tv_name);
        txt_price = findViewById(R.id.tv_price);
        img_gift = findViewById(R.id.iv_gift);
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_ok = findViewById(R.id.btn_ok);
        btn_goto_pay = findViewById(R.id.btn_goto_pay);
        radioGroup = findViewById(R.id.rg_nub);

        btn_cancel.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        btn_goto_pay.setOnClickListener(this);

        // Changing the quantity runs the balance check again, since the cost is price times
        // quantity.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                GiftAffirmDialog.this.updateBtnState();
            }
        });


        findViewById(R.id.layout_back).setOnClickListener(this);
    }

    public void setFriendCircleId(String friendCircleId) {
        this.friendCircleId = friendCircleId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    private void updateUI() {


        //vip
        String[] special = {"20007", "20008", "20009"};
        List<String> specialList = new ArrayList<>(Arrays.asList(special));

        giftInfo = DataConfig.getInstance().getGiftInfo(giftId);
        if (giftInfo != null) {
            txt_name.setText(giftInfo.getName());
            // For the three listed ids, a target whose sex is "m" in any case gets a tip in place
            // of the price and a hidden send button, so that gift cannot be sent to them.
            if (specialList.contains(giftInfo.getId()) && "m".equalsIgnoreCase(sex)) {
                txt_price.setText(R.string.tip_gift_only_gril_rece);
                btn_ok.setVisibility(View.INVISIBLE);

            } else {
                // The price is cast to int before formatting, so any fraction is dropped: 9.9
                // shows as 9.
                txt_price.setText(String.format(context.getString(R.string.format_unit_cost), (int) giftInfo.getPrice()));
                btn_ok.setVisibility(View.VISIBLE);
            }
            BitmapUtil.autoPlaceImage(context, img_gift, AddrUtils.getRootURL_Domain() + giftInfo.getIconPath(), 200, 200);
        } else {
            // An unknown gift id leaves giftInfo null; the dialog shows a toast and dismisses
            // itself.
            Utils.showShortToast(context, "\u793c\u7269\u914d\u7f6e\u4fe1\u606f\u9519\u8bef");
            dismiss();
        }
    }

    /**
     * The quantity comes from the checked radio button, 10 or 99, and any other choice counts as
     * 1. With price 5 and quantity 10 the balance must be at least 50; otherwise the send button
     * is disabled and the pay button is shown.
     */
    private void updateBtnState() {
        int nub = 1;
        if (radioGroup.getCheckedRadioButtonId() == R.id.rb_10) {
            nub = 10;
        } else if (radioGroup.getCheckedRadioButtonId() == R.id.rb_99) {
            nub = 99;
        }
        boolean isCanBuy;
        if (SystemConfig.getMainUser().getTotalCoin() >= giftInfo.getPrice() * nub) {
            isCanBuy = true;
        } else {
            isCanBuy = false;
        }

        if (isCanBuy) {
            btn_ok.setText(R.string.pay_opr_send);
            UIUtils.setButtonEnabled(context, btn_ok, true);
            btn_goto_pay.setVisibility(View.GONE);
        } else {
            btn_ok.setText(R.string.tip_bug_no);
            UIUtils.setButtonEnabled(context, btn_ok, false);
            btn_goto_pay.setVisibility(View.VISIBLE);
        }
    }

    public void setGiveReturnListener(OnGiveGiftResult listener) {
        onGiveGiftResult = listener;
    }

    /**
     * When the window gets focus back, for example after returning from PayActivity, the balance
     * is checked again so the buttons match any new total.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        Log.w("FocusChanged", "onWindowFocusChanged:" + hasFocus + "  isInitDone:" + isInitDone);

        if (hasFocus && isInitDone) {
            updateBtnState();
        }
    }

    @Override
    public void show() {
        // A dialog that updateUI closed for an unknown gift is not shown again.
        if (giftInfo != null) {
            super.show();
        }
    }

    /**
     * Clears the stored context before closing; isShowing keeps it from dismissing a dialog that
     * was never shown or is already gone.
     */
    @Override
    public void dismiss() {
        context = null;
        if (isShowing()) {
            super.dismiss();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
            case R.id.btn_cancel:
                // The cancel paths call super.dismiss(), which skips this class's override, so the
                // context is kept.
                super.dismiss();
                if (onGiveGiftResult != null) {
                    onGiveGiftResult.onResult(GiveReturn_Cancel);
                }
                break;
            case R.id.btn_ok:
                giveGift();
                break;
            case R.id.btn_goto_pay:
                // This cast needs the dialog's context to be an Activity.
                Utils.start_Activity((Activity) context, PayActivity.class);
                break;

        }
    }

    /**
     * Checks the balance again at send time, with the same quantity rule as updateBtnState, since
     * the balance may have changed since the button was last updated.
     */
    public void giveGift() {
        int nub = 1;
        if (radioGroup.getCheckedRadioButtonId() == R.id.rb_10) {
            nub = 10;
        } else if (radioGroup.getCheckedRadioButtonId() == R.id.rb_99) {
            nub = 99;
        }


        if (SystemConfig.getMainUser().getTotalCoin() < giftInfo.getPrice() * nub) {
            Utils.showShortToast(context, "余额不足，需要花费" + giftInfo.getPrice() * nub + "颜值");

        } else {
            RequestParams params = new RequestParams();
            params.put("targetId", targetUserId);
            params.put("presentId", giftId);
            params.put("num", nub);
            params.put("fromType", channel);
            // Only the album channel adds friendCircleId and only the video channel adds roomId;
            // page and chat sends carry neither.
            if (channel.equalsIgnoreCase(GIFT_CHANNEL_ALBUM)) {
                params.put("friendCircleId", friendCircleId);
            } else if (channel.equalsIgnoreCase(GIFT_CHANNEL_VIDEO)) {
                params.put("roomId", roomId);
            }


            // The send button is disabled while the request is in flight so repeated taps do not
            // post the gift twice; success or failure enables it again.
            UIUtils.setButtonEnabled(context, btn_ok, false);
            btn_ok.setText(R.string.tip_opring);

            final GiftAffirmDialog dialog = this;
            netClient.post(HttpAction.GiftSend, params, new HttpResponseCallback() {
                @Override
                public void onResponseSuccess(JSONObject data) {

                    // buyCoin and profitCoin are parsed in separate try blocks, so a missing or
                    // bad field skips only its own update.
                    try {
                        BigDecimal buyCoin = new BigDecimal(data.getDouble("buyCoin"));
                        SystemConfig.getMainUser().setBuyCoin(buyCoin);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        BigDecimal profitCoin = new BigDecimal(data.getDouble("profitCoin"));
                        SystemConfig.getMainUser().setProfitCoin(profitCoin);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    btn_ok.setText("赠送成功");
                    UIUtils.setButtonEnabled(context, btn_ok, true);


                    // The listener learns of the success before this dialog dismisses itself.
                    if (onGiveGiftResult != null) {
                        onGiveGiftResult.onResult(GiveReturn_Succeed);
                    }

                    dialog.dismiss();
                }

                @Override
                public void onResponseFailure(String errorCode, String info) {
                    btn_ok.setText("再次尝试");
                    UIUtils.setButtonEnabled(context, btn_ok, true);


                    Utils.showShortToast(getContext(), "提示：" + info);
                }
            });
        }
    }

    /**
     * Callback for the send outcome; it receives GiveReturn_Succeed or GiveReturn_Cancel.
     */
    public interface OnGiveGiftResult {
        void onResult(int state);
    }


}
