/*
 * Lets the user pick a gift from a grid, filled from DataConfig's gift list, and send it to a
 * target user. The target's id, name and sex, the channel and an optional friend-circle id all
 * arrive as intent extras. Tapping a cell hands the gift id, target and channel to a
 * GiftAffirmDialog; its callback with code 1 refreshes the coin balance in txt_money. giveGift
 * posts a GiftSend HTTP request itself and updates the main user's buy and profit coins from the
 * reply, and it runs when a result for REQUEST_CODE_SEND returns OK. The header buttons open the
 * gift record and pay screens.
 */
package com.brilanex.heartbeat.app.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.brilanex.heartbeat.app.DataConfig;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.adpter.GiftAdpter;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.GiftInfo;
import com.brilanex.heartbeat.app.jsonbean.User;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.net.http.HttpResponseCallback;
import com.brilanex.heartbeat.app.view.BaseActivity;
import com.brilanex.heartbeat.app.view.dialog.GiftAffirmDialog;

import java.math.BigDecimal;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These channel values are sent as fromType; only the album channel also carries
     * friendCircleId.
     */
    public static final String GIFT_CHANNEL_ALBUM = "1";
    public static final String GIFT_CHANNEL_CHAT = "2";
    public static final String GIFT_CHANNEL_VIDEO = "3";

    private LinkedList<GiftInfo> mListItems = new LinkedList<>();
    private GiftAdpter mAdapter;
    private GridView mPullListView;
    private String targetUserId, targetUserName, targetUserSex, channel, fromId;
    private TextView txt_money, txt_right;

    private GiftInfo selectGift;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_send_gift);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initControl() {
        txt_right = (TextView) findViewById(R.id.txt_right);
        txt_right.setText(R.string.gift_look_record);
        txt_right.setVisibility(View.VISIBLE);

        // targetUserName is assigned in initData; if that has not run before this line,
        // String.format puts the text "null" into the title.
        txt_title.setText(String.format(getString(R.string.gift_title), targetUserName));
        txt_money = (TextView) findViewById(R.id.tv_money);
        // 初始化
        mAdapter = new GiftAdpter(context, mListItems);
        mPullListView = (GridView) findViewById(R.id.pull_refresh_grid);
        mPullListView.setAdapter(mAdapter);
    }

    @Override
    protected void initView() {
        // 金币
        User user = SystemConfig.getMainUser();
        // Without a logged-in main user the balance label is left as the layout shows it.
        if (user == null) {
            return;
        }
        txt_money.setText(String.valueOf(user.getTotalCoin()));
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        targetUserName = intent.getStringExtra("nickName");
        targetUserId = intent.getStringExtra("userId");
        targetUserSex = intent.getStringExtra("sex");
        channel = intent.getStringExtra("GiftChannel");
        fromId = intent.getStringExtra("friendCircleId");

        if (mListItems == null) {
            mListItems = new LinkedList<GiftInfo>();
        }
        // Appends the shared gift list, so each call to initData adds the whole list again.
        mListItems.addAll(DataConfig.getInstance().getGiftInfoList());
    }

    @Override
    protected void setListener() {
        txt_back.setOnClickListener(this);
        txt_right.setOnClickListener(this);
        findViewById(R.id.btn_money_bug).setOnClickListener(this);
        mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.setSelected(true);

                // The position indexes mListItems directly because a GridView has no header rows;
                // giveGift reads this field later.
                selectGift = mListItems.get(position);

                GiftAffirmDialog giftDialog = new GiftAffirmDialog(context, selectGift.getId(),
                        targetUserId, targetUserSex, channel);

                // The friend-circle id is only passed when the intent supplied one.
                if (!TextUtils.isEmpty(fromId)) {
                    giftDialog.setFriendCircleId(fromId);
                }

                giftDialog.setGiveReturnListener(new GiftAffirmDialog.OnGiveGiftResult() {
                    @Override
                    public void onResult(int resultCode) {
                        // Only code 1 updates the balance from the main user and shows the toast;
                        // any other code is ignored here.
                        if (resultCode == 1) {
                            txt_money.setText(String.valueOf(SystemConfig.getMainUser().getTotalCoin()));
                            showShortToast("赠送成功");
                        }
                    }
                });

                giftDialog.show();
            }
        });
    }

    private final static int REQUEST_CODE_SEND = 1;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                Utils.finish(context);
                break;
            case R.id.txt_right:
                Utils.start_Activity(GiftActivity.this, GiftRecordActivity.class);
                break;
            case R.id.btn_money_bug:
                Utils.start_Activity(GiftActivity.this, PayActivity.class);
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and RESULT_OK must match, so a cancelled result sends nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SEND) {
            giveGift();
        }
    }

    /**
     * Needs selectGift set by a grid tap and a non-null channel, because both are dereferenced
     * below.
     */
    public void giveGift() {
        RequestParams params = new RequestParams();
        params.put("targetId", targetUserId);
        // 礼物类型
        params.put("presentId", selectGift.getId());
        // Each request sends exactly one of the selected gift.
        params.put("num", 1);
        params.put("fromType", channel);
        // The channel is compared ignoring case, and only the album channel ("1") adds the
        // friend-circle id.
        if (channel.equalsIgnoreCase(GIFT_CHANNEL_ALBUM)) {
            //朋友圈图册id
            params.put("friendCircleId", fromId);
        }

        this.getLoadingDialog().show();
        netClient.post(HttpAction.GiftSend, params, new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject json) {
                // 修改掉拥有的钻石数量(修改钻石数量)
                try {
                    // Each coin field is parsed in its own try block, so a missing buyCoin still
                    // lets profitCoin be updated, and the total shown below reflects whichever
                    // fields were set.
                    double buyCoin = json.getDouble("buyCoin");
                    SystemConfig.getMainUser().setBuyCoin(new BigDecimal(buyCoin));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

                try {
                    double porfitCoin = json.getDouble("profitCoin");
                    SystemConfig.getMainUser().setProfitCoin(new BigDecimal(porfitCoin));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

                // The dialog is closed before the balance is redrawn from the main user's updated
                // coins.
                getLoadingDialog().dismiss();
                txt_money.setText(String.valueOf(SystemConfig.getMainUser().getTotalCoin()));
                showShortToast("赠送成功");
            }

            @Override
            public void onResponseFailure(String result, String msg) {
                dismissLoadingDialog();
                Utils.showShortToast(getBaseContext(), "提示：" + msg);
            }
        });
    }
}
