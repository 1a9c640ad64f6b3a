/*
 * Receives WeChat SDK callbacks through the application's IWXAPI. A successful login saves the
 * auth code and broadcasts "authlogin"; a successful share broadcasts "wxShard". The activity
 * finishes after every request or response, and also whenever the intent is not a WeChat callback.
 */
package com.brilanex.heartbeat.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brilanex.heartbeat.app.AppContext;
import com.brilanex.heartbeat.app.common.Utils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调页：授权成功时保存 code ("WXCode") 并发 "authlogin" 广播给 LoginActivity，
 * 分享成功时发 "wxShard" 广播给 TaskActivity，然后关闭
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this callback rather than the one that
        // first started the activity.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // handleIntent returns false for intents that are not WeChat callbacks; no callback
        // follows then, so the activity closes here.
        if (!((AppContext) getApplication()).api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Failures and cancellations send no broadcast; the activity only closes.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                Utils.putValue(this, "WXCode", ((SendAuth.Resp) resp).code);
                // setPackage keeps both broadcasts inside this app.
                sendBroadcast(new Intent("authlogin").setPackage(getPackageName()));
            } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                sendBroadcast(new Intent("wxShard").setPackage(getPackageName()));
            }
        }
        finish();
    }
}
