/*
 * Shows one user's profile page and the actions available on that user. initData reads the target
 * id, the optional order id and price, and whether the target is the main user. loadDataOnVisible
 * posts FindUserForID, parses the reply with Gson into mInfo, and showInfo fills the views from
 * it. Most click actions need mInfo and do nothing until it has loaded. Calls first post
 * LookOnline and open the voice or video screen only when the target is idle. Photo taps go out on
 * EventBus as a ClickImage and come back to onEvent to open the gallery.
 */
package com.brilanex.heartbeat.app.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.RequestParams;
import com.brilanex.heartbeat.app.ClickImage;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.adpter.TimestampTypeAdapter;
import com.brilanex.heartbeat.app.adpter.UserPhotoGridViewAdatper;
import com.brilanex.heartbeat.app.common.UIUtils;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.FindUserInfo;
import com.brilanex.heartbeat.app.jsonbean.UserAccountInfo;
import com.brilanex.heartbeat.app.jsonbean.UserBaseInfo;
import com.brilanex.heartbeat.app.jsonbean.define.OnlineState;
import com.brilanex.heartbeat.app.net.AddrUtils;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.net.http.HttpResponseCallback;
import com.brilanex.heartbeat.app.net.websocket.CommonResponseEntity;
import com.brilanex.heartbeat.app.net.websocket.WSAction;
import com.brilanex.heartbeat.app.view.BaseActivity;
import com.brilanex.heartbeat.app.view.VideoChatViewActivity;
import com.brilanex.heartbeat.app.view.VoiceChatViewActivity;
import com.brilanex.heartbeat.app.view.dialog.GiftAffirmDialog;
import com.brilanex.heartbeat.app.view.dialog.GiftBottomDialog;
import com.brilanex.heartbeat.app.view.dialog.InformDialog;
import com.brilanex.heartbeat.app.websocket.Response;
import com.brilanex.heartbeat.app.widght.ExpandGridView;
import com.brilanex.heartbeat.app.widght.Head.CustomHead;

import gallery.demo.com.gallery.model.GalleryPhotoModel;
import gallery.demo.com.gallery.view.GalleryView;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户主页（extra "userId"；从自己的约会进来时还有 "orderId"、"callPrice"，通话按派单计价）。
 * FindUserForID 取资料，通话前 LookOnline 查对方是否空闲，LookUserContact 查看微信；
 * 看自己时不显示私信、通话、送礼、加好友和举报
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener, UserPhotoGridViewAdatper.AddClickCallBack {
    private String userId;
    private String orderId;
    /**
     * Kept as an Object and turned into text with String.valueOf, so any extra type works. When
     * present it overrides the target's own price in call().
     */
    private Object orderPrice;
    /**
     * True when userId is the main user. It hides the action layout, the report text and the
     * contact row.
     */
    private boolean isSelf;
    /**
     * Null until FindUserForID succeeds; onClick checks it before every action that needs the
     * profile.
     */
    private FindUserInfo mInfo;

    private CustomHead img_head;
    private TextView txt_name, txt_mark, txt_online, txt_number, txt_sign, txt_info, txt_wechat;
    private TextView txt_watch, txt_visitor;
    private ExpandGridView grid_img;
    private GalleryView photoGalleryView;
    /**
     * Full photo URLs, rebuilt on each showInfo and shared by the grid adapter and onAddClicked.
     */
    private List<String> photoPaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_info);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
        orderId = intent.getStringExtra("orderId");
        // getExtras() is null when the intent carries no extras at all, so it is checked before
        // get.
        orderPrice = intent.getExtras() == null ? null : intent.getExtras().get("callPrice");
        isSelf = SystemConfig.isMainUser(userId);
    }

    @Override
    protected void initControl() {
        txt_back.setVisibility(View.VISIBLE);
        img_head = (CustomHead) findViewById(R.id.contactitem_avatar_iv);
        img_head.setSilent(true);
        txt_name = (TextView) findViewById(R.id.tv_name);
        txt_mark = (TextView) findViewById(R.id.tv_mark);
        txt_online = (TextView) findViewById(R.id.tv_online);
        txt_number = (TextView) findViewById(R.id.tv_number);
        txt_sign = (TextView) findViewById(R.id.tv_sign);
        txt_info = (TextView) findViewById(R.id.tv_info);
        txt_wechat = (TextView) findViewById(R.id.tv_wechat);
        txt_watch = (TextView) findViewById(R.id.view_watch);
        txt_visitor = (TextView) findViewById(R.id.view_visitor);
        grid_img = (ExpandGridView) findViewById(R.id.grid_img);
        photoGalleryView = (GalleryView) findViewById(R.id.photo_gallery_view);
    }

    @Override
    protected void initView() {
        if (isSelf) {
            // On the user's own profile the action layout is hidden and no report text is set.
            findViewById(R.id.layout_ask).setVisibility(View.GONE);
        } else {
            txt_right.setText("举报");
        }
        // Registers this activity so onEvent receives the ClickImage posted by onAddClicked.
        initEventBus();
    }

    @Override
    protected void setListener() {
        txt_back.setOnClickListener(this);
        txt_right.setOnClickListener(this);
        txt_wechat.setOnClickListener(this);
        txt_watch.setOnClickListener(this);
        txt_visitor.setOnClickListener(this);
        findViewById(R.id.view_ablum).setOnClickListener(this);
        findViewById(R.id.btn_add_friend).setOnClickListener(this);
        findViewById(R.id.btn_chat).setOnClickListener(this);
        findViewById(R.id.btn_voice).setOnClickListener(this);
        findViewById(R.id.btn_video).setOnClickListener(this);
        findViewById(R.id.btn_gift).setOnClickListener(this);
    }

    @Override
    protected void loadDataOnVisible() {
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        // The loading dialog is dismissed in both callbacks.
        getLoadingDialog().show();
        netClient.post(HttpAction.FindUserForID, params, new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                getLoadingDialog().dismiss();
                Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
                // The whole data object maps onto FindUserInfo, with Timestamp fields read through
                // TimestampTypeAdapter.
                mInfo = gson.fromJson(data.toString(), FindUserInfo.class);
                showInfo();
            }

            @Override
            public void onResponseFailure(String errorCode, String info) {
                getLoadingDialog().dismiss();
                showShortToast("提示：" + info);
            }
        });
    }

    private void showInfo() {
        UserBaseInfo user = mInfo.getUserBaseInfo();
        UserAccountInfo account = mInfo.getUserAccountInfo();
        txt_title.setText(user.getNickName());
        img_head.setUserInfo(user);
        UIUtils.setText(context, txt_name, user.getNickName());
        UIUtils.setTextAndColorForAge(context, txt_mark, user.getBirthday(), user.getSex());
        txt_number.setText(String.format(getString(R.string.format_useid), mInfo.getShortId()));
        UIUtils.setText(context, txt_sign, user.getGambit());
        // Without account info, the online text and the two price lines are left out.
        if (account != null) {
            txt_online.setText(account.isOnline() ? "在线" : "");
        }

        StringBuilder info = new StringBuilder();
        // Each missing field shows the setting_none string. Height and weight get "cm" and "kg"
        // added when present.
        info.append("城市：").append(user.getCityShort() == null ? getString(R.string.setting_none) : user.getCityShort());
        info.append("\n家乡：").append(user.getHometownShort() == null ? getString(R.string.setting_none) : user.getHometownShort());
        info.append("\n身高：").append(user.getHeight() == null ? getString(R.string.setting_none) : user.getHeight() + "cm");
        info.append("\n体重：").append(user.getWeight() == null ? getString(R.string.setting_none) : user.getWeight() + "kg");
        info.append("\n情感：").append(user.getNature() == null ? getString(R.string.setting_none) : user.getNature());
        if (account != null) {
            info.append("\n").append(getString(R.string.service_voice)).append("：").append(priceText(account.getVoicePrice()));
            info.append("\n").append(getString(R.string.service_video)).append("：").append(priceText(account.getVideoPrice()));
        }
        txt_info.setText(info);

        // The contact row is shown only to other users, and only when isShowWechat is 1.
        txt_wechat.setVisibility(!isSelf && mInfo.isShowWechat() == 1 ? View.VISIBLE : View.GONE);
        // A count is added only when its list exists: three protectors give "（3）", and a null list
        // adds nothing.
        txt_watch.setText(String.format(getString(R.string.watch_title_other), user.getNickName())
                + (mInfo.getProtectList() == null ? "" : "（" + mInfo.getProtectList().size() + "）"));
        txt_visitor.setText(String.format(getString(R.string.who_see_other), user.getNickName())
                + (mInfo.getAccessList() == null ? "" : "（" + mInfo.getAccessList().size() + "）"));
        // The add-friend button is hidden when the target is already a friend.
        findViewById(R.id.btn_add_friend).setVisibility(user.getIsFriend() ? View.GONE : View.VISIBLE);

        photoPaths.clear();
        List<Integer> status = new ArrayList<>();
        if (mInfo.getPhotoPaths() != null) {
            for (String path : mInfo.getPhotoPaths()) {
                // Each stored path is prefixed with the root domain from AddrUtils, and status 1
                // is recorded for it.
                photoPaths.add(AddrUtils.getRootURL_Domain() + path);
                status.add(1);
            }
        }
        // A new adapter is made on each load, sized to the photo count, with taps sent back to
        // onAddClicked.
        UserPhotoGridViewAdatper adapter = new UserPhotoGridViewAdatper(context, photoPaths, status, photoPaths.size());
        adapter.setAddClickCallBack(this);
        grid_img.setAdapter(adapter);
    }

    private String priceText(BigDecimal price) {
        // intValue drops the fraction, so a price of 12.80 shows as 12. A null price shows
        // price_no_set.
        return price == null ? getString(R.string.price_no_set) : String.format(getString(R.string.format_price), price.intValue());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                Utils.finish(this);
                return;
            case R.id.view_ablum:
                // The album opens even before the profile loads; in that case the nickName extra
                // is null.
                Utils.start_Activity(this, AlbumActivity.class, new BasicNameValuePair("userId", userId),
                        new BasicNameValuePair("nickName", mInfo == null ? null : mInfo.getUserBaseInfo().getNickName()));
                return;
        }
        // 其余操作要用到对方资料
        if (mInfo == null) {
            return;
        }
        UserBaseInfo user = mInfo.getUserBaseInfo();
        switch (v.getId()) {
            case R.id.txt_right:
                if (!isSelf) {
                    InformDialog dialog = new InformDialog(this, userId);
                    dialog.setReturnListener(new InformDialog.OnInformResult() {
                        @Override
                        public void onResult(int resultCode) {
                            // Any result other than cancel counts as a successful report.
                            if (resultCode != InformDialog.InformReturn_Cancel) {
                                showShortToast("举报成功");
                            }
                        }
                    });
                    dialog.show();
                }
                break;
            case R.id.tv_wechat:
                lookWechat();
                break;
            case R.id.view_watch:
                Intent watch = new Intent(this, WatchActivity.class);
                watch.putExtra("userId", userId);
                watch.putExtra("nickName", user.getNickName());
                watch.putExtra("userData", user);
                Utils.start_Activity(this, watch);
                break;
            case R.id.view_visitor:
                Utils.start_Activity(this, VisitorActivity.class, new BasicNameValuePair("userId", userId),
                        new BasicNameValuePair("nickName", user.getNickName()));
                break;
            case R.id.btn_add_friend: {
                Map<String, Object> params = new HashMap<>();
                params.put("targetId", userId);
                // The button is hidden at once. The toast confirming the request comes later, from
                // onMessageResponse.
                sendText(WSAction.FriendApply.getType(), WSAction.FriendApply.getAction(), params);
                v.setVisibility(View.GONE);
                break;
            }
            case R.id.btn_chat: {
                Intent chat = new Intent(this, ChatActivity.class);
                chat.putExtra("userId", userId);
                // Passes the loaded profile, so ChatActivity uses it first instead of looking it
                // up.
                chat.putExtra("userData", user);
                Utils.start_Activity(this, chat);
                break;
            }
            case R.id.btn_voice:
                call(VoiceChatViewActivity.class);
                break;
            case R.id.btn_video:
                call(VideoChatViewActivity.class);
                break;
            case R.id.btn_gift:
                // The same dialog as ChatActivity's gift button, but with GIFT_CHANNEL_PAGE as the
                // channel.
                new GiftBottomDialog(this, userId, user.getSex(), GiftAffirmDialog.GIFT_CHANNEL_PAGE).show();
                break;
        }
    }

    private void lookWechat() {
        RequestParams params = new RequestParams();
        params.put("targetId", userId);
        netClient.post(HttpAction.LookUserContact, params, new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                try {
                    // Stores the contact in mInfo and shows it in the row that was tapped. A reply
                    // without "wechat" is only logged.
                    mInfo.setWechatId(data.getString("wechat"));
                    txt_wechat.setText("微信：" + mInfo.getWechatId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseFailure(String errorCode, String info) {
                showShortToast("提示：" + info);
            }
        });
    }

    /**
     * 对方空闲时才呼叫；派单进来的按派单价格，否则按对方的语音/视频价格
     */
    private void call(final Class<?> callScreen) {
        RequestParams params = new RequestParams();
        params.put("targetId", userId);
        netClient.post(HttpAction.LookOnline, params, new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                // optString returns "" when onlineState is missing. That is neither idle nor
                // offline, so the busy toast shows.
                String state = data.optString("onlineState");
                if (!OnlineState.Idle.getState().equalsIgnoreCase(state)) {
                    showShortToast(OnlineState.Offline.getState().equalsIgnoreCase(state) ? "对方不在线" : "对方正在通话中");
                    return;
                }
                // mInfo is read when the reply arrives; onClick already checked it was loaded
                // before calling call().
                UserBaseInfo user = mInfo.getUserBaseInfo();
                UserAccountInfo account = mInfo.getUserAccountInfo();
                // The voice screen uses voicePrice; any other screen uses videoPrice.
                BigDecimal price = account == null ? null
                        : callScreen == VoiceChatViewActivity.class ? account.getVoicePrice() : account.getVideoPrice();
                // The price comes from the order's callPrice first, then the target's price, then
                // "0". For example, with no order and a videoPrice of 30, the video call gets
                // "30".
                String callPrice = orderPrice != null ? String.valueOf(orderPrice) : price == null ? "0" : price.toString();
                Intent intent = new Intent(context, callScreen);
                intent.putExtra("nickName", user.getNickName());
                intent.putExtra("headicon", user.getHeadIconPath());
                intent.putExtra("sex", user.getSex());
                intent.putExtra("callPrice", callPrice);
                intent.putExtra("userId", userId);
                // orderId is added only for calls started from an order.
                if (!TextUtils.isEmpty(orderId)) {
                    intent.putExtra("orderId", orderId);
                }
                Utils.start_Activity(context, intent);
            }

            @Override
            public void onResponseFailure(String errorCode, String info) {
                showShortToast("提示：" + info);
            }
        });
    }

    @Override
    public void onAddClicked(View view, int position) {
        // Every photo URL becomes a gallery model, so the gallery can page through all of them
        // starting at the tapped position.
        ClickImage click = new ClickImage();
        click.models = new ArrayList<>();
        for (String path : photoPaths) {
            click.models.add(new GalleryPhotoModel(path));
        }
        click.imageView = (ImageView) view;
        click.positon = position;
        // Posted rather than shown directly; onEvent in this activity receives it on the main
        // thread.
        EventBus.getDefault().post(click);
    }

    @Override
    public boolean onLongClieked(View view, int position) {
        // Long presses are not consumed.
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ClickImage click) {
        photoGalleryView.showPhotoGallery(click.positon, click.models, click.imageView);
    }

    @Override
    public void onMessageResponse(Response response) {
        super.onMessageResponse(response);
        CommonResponseEntity msg = (CommonResponseEntity) response.getResponseEntity();
        if (WSAction.FriendApply.equals(msg.getType(), msg.getOpera())
                && userId.equals(msg.getParam().optString("targetId"))) {
            showShortToast("已发送好友申请");
        }
    }
}
