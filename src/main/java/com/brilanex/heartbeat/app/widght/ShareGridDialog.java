/*
 * A bottom-anchored dialog that lists share channels in a grid. Tapping a channel closes the
 * dialog and sends the link fields set beforehand to the QQ or WeChat SDK, depending on the
 * channel's type. QQ shares report to the adapter's shared listener. WeChat shares go through the
 * app-wide IWXAPI held by AppContext.
 */
package com.brilanex.heartbeat.app.widght;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.brilanex.heartbeat.app.AppContext;
import com.brilanex.heartbeat.app.Constants;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.adpter.ShareGridAdapter;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.ShareChanels;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部分享框：点一个渠道把链接(url/title/content/imgUrl)分享到 QQ、QQ空间、微信好友或朋友圈。
 * 渠道列表为 null 时显示这四个。QQ 的结果回到 ShareGridAdapter.mShareListener，
 * 微信的结果由 wxapi.WXEntryActivity 发 "wxShard" 广播。
 */
public class ShareGridDialog extends Dialog implements AdapterView.OnItemClickListener {
    // 渠道类型
    private static final int SHARE_QQ = 0;
    /**
     * Channel types are matched against ShareChanels.getType(); any other value gets no share.
     */
    private static final int SHARE_QZONE = 1;
    private static final int SHARE_WECHAT = 2;
    private static final int SHARE_WECHAT_MOMENTS = 3;

    private Activity activity;
    private List<ShareChanels> mChannels;
    private String url, title, content, imgUrl;

    /**
     * An empty list is kept as it is and shows no channels; only null is replaced by the four
     * defaults.
     */
    public ShareGridDialog(Activity activity, List<ShareChanels> channels) {
        super(activity, R.style.BottomDialogStyle);
        this.activity = activity;
        if (channels == null) {
            channels = new ArrayList<>();
            channels.add(new ShareChanels("QQ好友", SHARE_QQ));
            channels.add(new ShareChanels("QQ空间", SHARE_QZONE));
            channels.add(new ShareChanels("微信好友", SHARE_WECHAT));
            channels.add(new ShareChanels("朋友圈", SHARE_WECHAT_MOMENTS));
        }
        mChannels = channels;

        Window window = getWindow();
        // Zero decor padding together with MATCH_PARENT width lets the sheet reach both screen
        // edges, and BOTTOM gravity anchors it to the bottom.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        setContentView(R.layout.dialog_share_grid);

        GridView gv_share = (GridView) findViewById(R.id.gv_share);
        gv_share.setAdapter(new ShareGridAdapter(activity, mChannels));
        gv_share.setOnItemClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setCanceledOnTouchOutside(true);
    }

    /**
     * The link fields are read only when a channel is clicked, so they must be set before that;
     * any left unset go to the SDK as null.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /** 邀请好友时显示防作弊提示 */
    public void showInviteWarning() {
        // The layout must contain tv_invite_warning, otherwise findViewById returns null and this
        // throws.
        findViewById(R.id.tv_invite_warning).setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog closes first, so it is already gone even when a share is skipped, for example
        // when WeChat is not installed.
        dismiss();
        // position indexes mChannels directly; this matches because the grid adapter was built
        // from the same list.
        int type = mChannels.get(position).getType();
        if (type == SHARE_QQ || type == SHARE_QZONE) {
            Bundle params = new Bundle();
            params.putString("title", title);
            params.putString("summary", content);
            params.putString("targetUrl", url);
            // imageUrl is used only by the QQ paths. WeChat messages always take the app icon as
            // their thumbnail.
            params.putString("imageUrl", imgUrl);
            // A new Tencent instance is created on each click, using the app id and the
            // application context.
            Tencent tencent = Tencent.createInstance(Constants.QQAppId, activity.getApplicationContext());
            if (type == SHARE_QQ) {
                tencent.shareToQQ(activity, params, ShareGridAdapter.mShareListener);
            } else {
                tencent.shareToQzone(activity, params, ShareGridAdapter.mShareListener);
            }
        } else if (type == SHARE_WECHAT || type == SHARE_WECHAT_MOMENTS) {
            IWXAPI api = ((AppContext) activity.getApplication()).api;
            // Without the WeChat client a toast is shown and no request is sent.
            if (!api.isWXAppInstalled()) {
                Utils.showShortToast(activity, "您还未安装微信客户端");
                return;
            }
            WXWebpageObject webPage = new WXWebpageObject();
            webPage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webPage);
            msg.title = title;
            msg.description = content;
            msg.setThumbImage(BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon));
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the transaction string that tags this
            // request.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // WXSceneSession sends to a single chat; WXSceneTimeline posts to Moments.
            req.scene = type == SHARE_WECHAT ? SendMessageToWX.Req.WXSceneSession
                    : SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
        }
    }
}
