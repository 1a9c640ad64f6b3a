/*
 * Drives the login screen: a phone-number and password form plus QQ and WeChat buttons, where the
 * form and both third-party flows end in a POST of credentials to HttpAction.Login through
 * netClient. On success each of the three POSTs parses the reply into a User with Gson, stores it
 * with SystemConfig.setMainUser, saves tokens to preferences and calls getChatserive.
 * getChatserive goes straight to MainActivity if the WebSocket is already connected; otherwise it
 * starts the connection, and mWSStateBroadcastReceiver moves on once the socket reports state 2.
 * When the server answers USER_NOT_EXISTS, the QQ and WeChat paths fetch the third-party profile
 * and hand it to RegisterActivity instead. WeChat steps are chained through WXLoginHandler
 * messages and the "authlogin" broadcast, while QQ results arrive through onActivityResult and the
 * IUiListener held in qqLoginListener.
 */
package com.brilanex.heartbeat.app.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.RequestParams;
import com.brilanex.heartbeat.app.AppContext;
import com.brilanex.heartbeat.app.Constants;
import com.brilanex.heartbeat.app.MainActivity;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.adpter.TimestampTypeAdapter;
import com.brilanex.heartbeat.app.common.DES;
import com.brilanex.heartbeat.app.common.FingerprintUtil;
import com.brilanex.heartbeat.app.common.HttpCallBackListener;
import com.brilanex.heartbeat.app.common.HttpUtil;
import com.brilanex.heartbeat.app.common.StringUtil;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.User;
import com.brilanex.heartbeat.app.net.AddrUtils;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.net.http.HttpResponseCallback;
import com.brilanex.heartbeat.app.net.websocket.CommonResponse;
import com.brilanex.heartbeat.app.qq.Util;
import com.brilanex.heartbeat.app.util.ToastUtils;
import com.brilanex.heartbeat.app.view.BaseActivity;
import com.brilanex.heartbeat.app.websocket.ErrorResponse;
import com.brilanex.heartbeat.app.websocket.Response;
import com.brilanex.heartbeat.app.ws.WSHelper;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.ref.WeakReference;
import java.sql.Timestamp;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "LoginActivity";
    private ImageView mBtnLoginListWx, mBtnLoginListPhone, mBtnLoginListQQ;
    private EditText et_usertel, et_password;
    private Button mBtn_loginWx, mBtn_login;
    private TextView btn_show_info, btn_show_info_ip;
    private Context mContext;
    private boolean isConnect;
    /**
     * Replaced by a fresh Tencent instance in every onCreate; because it is static, code reading
     * LoginActivity.mTencent sees whichever instance was created last.
     */
    public static Tencent mTencent;
    private UserInfo mQQUserInfo;
    private String qqToken;
    private String qqTokenExpires;
    private String qqOpenId;
    /**
     * Set by doQQlogin when cached QQ credentials fail checkSessionValid; while true, getQQAuth
     * and openRegeditQQLogin log out of a still-live SDK session before logging in again. Starting
     * a login and onCancel both reset it to false.
     */
    private boolean isServerSideLogin;
    private IWXAPI api;
    private String wxAccessToken;
    private String wxRefreshToken;
    private String wxOpenId;
    /**
     * Hears the "authlogin" broadcast; registered in onCreate and unregistered in onDestroy, so
     * WeChat authorization results reach this activity for its whole lifetime.
     */
    private WxReceiveBroadCast receiveBroadCast;
    private IUiListener qqLoginListener; // the listener of the QQ authorization under way


    /**
     * QQ登录回调
     */
    IUiListener authListener = new BaseUiListener() {
        // Runs only after BaseUiListener.onComplete has rejected null and empty replies; it stores
        // the token, expiry and openid, then posts them straight to the server.
        @Override
        protected void doComplete(JSONObject values) {
            Log.e("QQLogin", "授权完成，准备登录");
            initOpenidAndToken(values);
            sendQQlogin(qqToken, qqOpenId);
        }
    };
    /**
     * QQ注册回调
     */
    IUiListener regeditListener = new BaseUiListener() {
        // Used after the server reports an unknown QQ user: instead of logging in, it loads the
        // saved SDK session into the cache and requests the QQ profile, which GetInfoListener
        // forwards to RegisterActivity.
        @Override
        protected void doComplete(JSONObject values) {
            Log.e("QQLogin", "授权完成，获取用户资料");
            initOpenidAndToken(values);
            JSONObject jsonObject = mTencent.loadSession(Constants.QQAppId);
            mTencent.initSessionCache(jsonObject);
            mQQUserInfo = new UserInfo(context, mTencent.getQQToken());
            mQQUserInfo.getUserInfo(new GetInfoListener());
        }
    };

    /**
     * Message codes for WXLoginHandler; each maps to one WeChat login step, so network callbacks
     * hand the next step to the thread that created the handler.
     */
    static final int WXLogin_DoLogin = 1001;
    static final int WXLogin_Access = 1002;
    static final int WXLogin_Refresh = 1003;
    static final int WXLogin_GetUserDate = 1004;
    /**
     * Created anew by each doWechatLogin and set to null by wxLoginEnd.
     */
    private WXLoginHandler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isBindeServer = false;
        setContentView(R.layout.activity_login);
        mTencent = Tencent.createInstance(Constants.QQAppId, this.getApplicationContext());

        receiveBroadCast = new WxReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("authlogin");
        registerReceiver(receiveBroadCast, filter);

        super.onCreate(savedInstanceState);
        mContext = this.getApplicationContext();

        IntentFilter ft = new IntentFilter();
        ft.addAction("com.vto.wsstate");
        // Registered for the life of the screen; onStop unregisters it only when finishing, and
        // getChatserive may unregister it earlier on the first-login path.
        registerReceiver(mWSStateBroadcastReceiver, ft);
        Log.i(TAG, "onCreate: registerReceiver mWSStateBroadcastReceiver");

    }

    @Override
    protected void onStart() {
        super.onStart();

        AddrUtils.testNetConfig(this);

        ((AppContext) getApplication()).locationUtils.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering only when finishing keeps the socket receiver alive through a plain stop,
        // such as while another app's screen is on top; the null check covers getChatserive having
        // already unregistered and cleared it.
        if (isFinishing()) {
            if (mWSStateBroadcastReceiver != null) {
                unregisterReceiver(mWSStateBroadcastReceiver);
            }
        }
    }

    @Override
    protected void onDestroy() {
        Log.e(TAG, "onDestroy");
        mQQUserInfo = null;
        // The WeChat receiver is dropped here rather than in onStop, so an authorization that
        // finishes while this screen is stopped still reaches getWxAccessToken.
        unregisterReceiver(receiveBroadCast);
        receiveBroadCast = null;
        super.onDestroy();
    }

    /**
     * 初始化页面控件
     */
    @Override
    protected void initControl() {
        et_usertel = (EditText) findViewById(R.id.et_usertel);
        et_password = (EditText) findViewById(R.id.et_password);
        mBtn_login = (Button) findViewById(R.id.btn_login);
        View logo = findViewById(R.id.login_logo);
        // Long-pressing the logo reveals diagnostic text: the device fingerprint plus location and
        // IP values saved in the "unsupport_area" preferences, with literal fallbacks where a
        // value was never saved.
        logo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SharedPreferences sp = getApplicationContext().getSharedPreferences("unsupport_area", Context.MODE_PRIVATE);
                String ipipnet = sp.getString("userIp", "0.0.0.0");
                String ip = sp.getString("location", "no location");
                String ppprovMap = sp.getString("provinceOfGPS", null);
                String cityMap = sp.getString("cityOfGPS", null);
                String provBaidu = sp.getString("provinceOfIP", null);
                String provSina = sp.getString("cityOfIP", null);
                Log.i(TAG, "onLongClick: provinceOfLocation:" + ppprovMap + cityMap);
                // btn_show_info and btn_show_info_ip are assigned further down, but the listener
                // only runs after initControl has returned, so both are set by then.
                btn_show_info.setVisibility(View.VISIBLE);
                btn_show_info_ip.setVisibility(View.VISIBLE);
                btn_show_info.setText(FingerprintUtil.createFingerprint(context));
                btn_show_info_ip.setText("定位:" + ppprovMap + cityMap + " 百度IP:" + provBaidu + provSina + " IPIP.net：" + ip + " IP：" + ipipnet);

                // Returning false leaves the long-click unconsumed.
                return false;
            }
        });

        btn_show_info = (TextView) findViewById(R.id.btn_show_info);
        btn_show_info_ip = (TextView) findViewById(R.id.btn_show_info_ip);
        mBtn_loginWx = (Button) findViewById(R.id.btn_login_wx);
        mBtnLoginListWx = (ImageView) findViewById(R.id.btn_login_list_wx);
        mBtnLoginListQQ = (ImageView) findViewById(R.id.btn_login_list_qq);
        mBtnLoginListPhone = (ImageView) findViewById(R.id.btn_login_list_phone);

        mBtn_login.setOnClickListener(this);
        mBtn_loginWx.setOnClickListener(this);
        mBtnLoginListWx.setOnClickListener(this);
        mBtnLoginListQQ.setOnClickListener(this);
        mBtnLoginListPhone.setOnClickListener(this);
    }

    /**
     * 初始化页面配置
     */
    @Override
    protected void initView() {

        // A launch extra of "1", compared ignoring case, under isDownline or isSystem means the
        // session was ended elsewhere: the WebSocket is disconnected and a dialog explains why.
        // Both checks run, so both dialogs can appear.
        String isDownLine = getIntent().getStringExtra("isDownline");
        if ("1".equalsIgnoreCase(isDownLine)) {
            WSHelper.getInstance().disconnect();
            Util.showResultDialog(context, "帐号已经在其他设备登录，如非自己操作，请修改密码注意帐号安全", "提示");
        }
        isDownLine = getIntent().getStringExtra("isSystem");
        if ("1".equalsIgnoreCase(isDownLine)) {
            WSHelper.getInstance().disconnect();
            Util.showResultDialog(context, "服务器即将维护，你已下线，请等待", "提示");
        }
        // Prefills the form only when a loginID was saved; the password field then receives the
        // PWD entry, which doPhoneLogin stores as DES.md5Pwd of the typed password.
        String username = Utils.getValue(context, "loginID");

        if (!StringUtil.isNull(username)) {
            // 得到暂存的数据
            et_usertel.setText(username);
            String password = Utils.getValue(context, "PWD");
            // 得到暂存的数据
            et_password.setText(password);
        }
        // 显示登录项
        if (getRegeditChannelState(1) || getLoginChannelState(1)) {
            // QQ通道启用
            mBtnLoginListQQ.setVisibility(View.VISIBLE);
        } else {
            mBtnLoginListQQ.setVisibility(View.GONE);
        }
        // As with the QQ check above (channel 1), the WeChat icon (channel 2) shows when either
        // registration or login is enabled for that channel; the phone icon below depends on login
        // channel 0 alone.
        if (getRegeditChannelState(2) || getLoginChannelState(2)) {
            // 微信通道启用
            mBtnLoginListWx.setVisibility(View.VISIBLE);
            mBtn_loginWx.setVisibility(View.VISIBLE);
        } else {
            mBtnLoginListWx.setVisibility(View.GONE);
            mBtn_loginWx.setVisibility(View.VISIBLE);
        }
        if (getLoginChannelState(0)) {
            mBtnLoginListPhone.setVisibility(View.VISIBLE);
        } else {
            mBtnLoginListPhone.setVisibility(View.GONE);
        }
    }

    /**
     * 读取页面支持参数
     */
    @Override
    protected void initData() {
    }

    /**
     * 设置响应事件
     */
    @Override
    protected void setListener() {
        // tv_wenti and tv_agreement share onClick with the login buttons; both open
        // WebViewActivity with a title and a URL.
        findViewById(R.id.tv_wenti).setOnClickListener(this);
        findViewById(R.id.tv_agreement).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both WeChat buttons share doWechatLogin; btn_login validates the form on this screen,
        // while btn_login_list_phone leaves for PhoneLoginActivity.
        switch (v.getId()) {
            case R.id.btn_login: // 启动用电话号码登录
                startPhoneLogin();
                break;
            case R.id.btn_login_list_wx://微信登录
            case R.id.btn_login_wx://微信登录
                doWechatLogin();
                break;
            case R.id.btn_login_list_qq://QQ登录
                doQQlogin();
                break;
            case R.id.btn_login_list_phone://phone登录
                doPhoneLogin();
                break;
            case R.id.tv_wenti:
                Utils.start_Activity(this, WebViewActivity.class, new BasicNameValuePair("Title", "帮助"), new BasicNameValuePair("URL", "http://weixin.qq.com/"));
                break;
            case R.id.tv_agreement:
                Utils.start_Activity(this, WebViewActivity.class, new BasicNameValuePair("Title", "服务条款"),
                        new BasicNameValuePair("URL", Constants.StaticResUrl + "staticResource/rule/serviceandprivacy.html"));
                break;
            default:
                break;
        }
    }

    /**
     * 获取聊天长连接；
     *
     * @param tel
     * @param token
     */
    private void getChatserive(String tel, String token) {
        // With a socket already connected, login skips straight to MainActivity. Otherwise a
        // loading dialog is shown, AppContext.initWebSocket starts the connection, and the move to
        // MainActivity waits for mWSStateBroadcastReceiver to see state 2.
        if (WSHelper.getInstance().isConnected()) {
            Log.i(TAG, "getChatserive: WebSocketService.isConnected");
            Intent inten = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(inten);
            Utils.finish(this);
            return;
        }
        getLoadingDialog("登录到聊天服务器...").show();
        ((AppContext) getApplication()).initWebSocket(tel, token);
        // A main user whose sex is still null is treated as a first login and sent to
        // FirstLoginActivity with FLAG_ACTIVITY_CLEAR_TOP; this screen is not finished here.
        if (SystemConfig.getMainUser().getSex() == null) {
            // 之前从未登录过,引导
            Intent inten = new Intent(LoginActivity.this, FirstLoginActivity.class);
            inten.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(inten);
            unregisterReceiver(mWSStateBroadcastReceiver); // the guide, not this screen's socket receiver, leads on to MainActivity
            mWSStateBroadcastReceiver = null;
        }
    }


    @Override
    public void onMessageResponse(final Response response) {
        // Casts the response to CommonResponse and shows its result message in a long toast.
        super.showLongToast("登录成功: " + ((CommonResponse) response).getResponseEntity().getResultMsg());
    }

    @Override
    public void onSendMessageError(final ErrorResponse errorResponse) {

    }

    /**
     * QQ处理方法
     */
    private class BaseUiListener implements IUiListener {
        /**
         * Shared entry for QQ SDK results: a null reply or an empty JSON object ends with a
         * failure dialog. Any other reply is cast to JSONObject and passed to doComplete, which
         * authListener and regeditListener override with their own step.
         */
        @Override
        public void onComplete(Object response) {
            Log.e("QQLogin", "授权完成时");
            if (null == response) {
                Util.showResultDialog(LoginActivity.this, "返回为空", "登录失败");
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (jsonResponse.length() == 0) {
                Util.showResultDialog(LoginActivity.this, "返回为空", "登录失败");
                return;
            }
            handlePrizeShare();
            doComplete(jsonResponse);
        }

        /**
         * Does nothing by default; each anonymous subclass supplies the step that follows
         * authorization.
         */
        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            Util.toastMessage(LoginActivity.this, "onError: " + e.errorDetail);
            Util.dismissDialog();
        }

        /**
         * Cancelling also hides this activity's loading dialog and clears isServerSideLogin, so
         * the next attempt starts in normal mode.
         */
        @Override
        public void onCancel() {
            Util.toastMessage(LoginActivity.this, "onCancel: ");
            Util.dismissDialog();
            dismissLoadingDialog();
            if (isServerSideLogin) {
                isServerSideLogin = false;
            }
        }
    }

    /**
     * Reads access_token, expires_in and openid in that order. A missing key throws JSONException,
     * which is caught and printed; the fields read before it stay updated and the rest keep older
     * values. The SDK receives the credentials only when all three are non-empty.
     */
    public void initOpenidAndToken(JSONObject jsonObject) {
        try {
            qqToken = jsonObject.getString("access_token");
            qqTokenExpires = jsonObject.getString("expires_in");
            qqOpenId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(qqToken) && !TextUtils.isEmpty(qqTokenExpires) && !TextUtils.isEmpty(qqOpenId)) {
                mTencent.setAccessToken(qqToken, qqTokenExpires);
                mTencent.setOpenId(qqOpenId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The no-argument overload leaves this screen for PhoneLoginActivity instead of submitting the
     * form; the two-argument doPhoneLogin submits it.
     */
    public void doPhoneLogin() {
        Utils.start_Activity(this, PhoneLoginActivity.class);
        finish();
    }

    public void showAgreement(View view) {
        Utils.showShortToast(context, "暂不支持微信登录");
    }

    /**
     * 使用QQ登录
     */
    public void doQQlogin() {
        // Tries saved credentials first. If QQToken, QQExpires and QQOpenId are all stored and
        // checkSessionValid passes, they go to the server with no SDK screen. If they are stored
        // but invalid, isServerSideLogin is set and authorization reruns. If any of the three is
        // empty, the flow goes straight to getQQAuth.
        getLoadingDialog("开始使用QQ登录...").show();
        qqToken = Utils.getValue(context, "QQToken");
        qqTokenExpires = Utils.getValue(context, "QQExpires");
        qqOpenId = Utils.getValue(context, "QQOpenId");
        if (!TextUtils.isEmpty(qqToken) && !TextUtils.isEmpty(qqTokenExpires) && !TextUtils.isEmpty(qqOpenId)) {
            mTencent.setAccessToken(qqToken, qqTokenExpires);
            mTencent.setOpenId(qqOpenId);
            boolean isValid = mTencent.checkSessionValid(Constants.QQAppId);
            if (!isValid) {
                Log.e("QQLogin", "当前数据无效，重新拉取");
                isServerSideLogin = true;
                getQQAuth();
            } else {
                Log.e("QQLogin", "数据有效,直接发送给服务器");
                sendQQlogin(qqToken, qqOpenId);
            }
        } else {
            Log.e("QQLogin", "资料不存在，直接调用QQ");
            getQQAuth();
        }
    }

    private void getQQAuth() {
        // Recording authListener first makes onActivityResult hand the SDK's answer to the login
        // listener rather than the registration one.
        qqLoginListener = authListener;
        // With no live SDK session the QQ login screen opens at once; with a live session and
        // isServerSideLogin set, the session is logged out and authorization runs again.
        if (!mTencent.isSessionValid()) {
            mTencent.login(this, "all", authListener);
            isServerSideLogin = false;
            Log.e("QQLogin", "使用普通模式进行授权");
            Log.d("SDKQQAgentPref", "FirstLaunch_SDK:" + SystemClock.elapsedRealtime());
        } else {
            if (isServerSideLogin) {
                mTencent.logout(this);
                mTencent.login(this, "all", authListener);
                isServerSideLogin = false;
                Log.e("QQLogin", "使用Server-Side模式进行授权");
                Log.d("SDKQQAgentPref", "FirstLaunch_SDK:" + SystemClock.elapsedRealtime());
                return;
            }
            mTencent.logout(this);
        }
    }

    //QQ自动注册登录
    private void openRegeditQQLogin() {
        // Reached when the server answers USER_NOT_EXISTS; it uses the same branching as getQQAuth
        // but with regeditListener. If checkSessionValid already passes for the app id, no SDK
        // screen is shown: the saved session is loaded and the profile is requested directly.
        qqLoginListener = regeditListener;
        if (!mTencent.checkSessionValid(Constants.QQAppId)) {
            if (!mTencent.isSessionValid()) {
                mTencent.login(this, "all", regeditListener);
                isServerSideLogin = false;
                Log.e("QQLogin", "使用普通模式进行重新授权");
                Log.d("SDKQQAgentPref", "FirstLaunch_SDK:" + SystemClock.elapsedRealtime());
            } else {
                if (isServerSideLogin) {
                    mTencent.logout(this);
                    mTencent.login(this, "all", regeditListener);
                    isServerSideLogin = false;
                    Log.e("QQLogin", "使用Server-Side模式进行重新授权");
                    Log.d("SDKQQAgentPref", "FirstLaunch_SDK:" + SystemClock.elapsedRealtime());
                    return;
                }
                mTencent.logout(this);
            }
        } else {
            Log.e("QQLogin", "已经完成授权有效，直接获取数据");
            JSONObject jsonObject = mTencent.loadSession(Constants.QQAppId);
            mTencent.initSessionCache(jsonObject);
            mQQUserInfo = new UserInfo(context, mTencent.getQQToken());
            mQQUserInfo.getUserInfo(new GetInfoListener());
        }
    }

    /**
     * 发送QQ登录请求
     */
    private void sendQQlogin(final String token, final String QQOpenId) {
        // Both the cached path in doQQlogin and authListener end here with the same token and
        // openid pair.
        RequestParams requestParams = new RequestParams();
        requestParams.put("qqOpenid", QQOpenId);
        requestParams.put("access_token", token);
        getLoadingDialog("正在授权登录...").show();
        netClient.post(HttpAction.Login, requestParams, new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                // 请求登录正确的情况
                Utils.putBooleanValue(context, "LoginState", true);
                // Registers TimestampTypeAdapter for Timestamp fields and a date pattern with
                // milliseconds and zone offset, so the server's date strings map onto User.
                Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
                SystemConfig.setMainUser(gson.fromJson(data.toString(), User.class));

                // 将登陆成功后返回的Token值保存到Preferences中
                Utils.putValue(context, "QQToken", token);
                // The expiry comes from the qqTokenExpires field rather than a parameter, so it
                // holds whatever doQQlogin or initOpenidAndToken set last.
                Utils.putValue(context, "QQExpires", qqTokenExpires);
                Utils.putValue(context, "QQOpenId", QQOpenId);
                Utils.putValue(context, "tokenId", SystemConfig.getMainUser().getTokenId());
                Utils.putValue(context, "phoneNumber", SystemConfig.getMainUser().getPhoneNumber());
                Utils.putValue(context, "sex", SystemConfig.getMainUser().getSex());
                // Blanking WXOpenId means a later doWechatLogin finds no stored openid and must
                // authorize afresh, because it requires all three WeChat values.
                Utils.putValue(context, "WXOpenId", "");
                Utils.putValue(context, "password", "");
                // 进入活动页面
                getChatserive(SystemConfig.getMainUser().getPhoneNumber(), SystemConfig.getMainUser().getTokenId());
            }

            @Override
            public void onResponseFailure(String errorCode, String errorInfo) {
                dismissLoadingDialog();
                // Error codes are compared ignoring case. USER_NOT_EXISTS turns the login into QQ
                // registration through openRegeditQQLogin, QQ_GRANT_VALID_FAILURE starts
                // authorization again through getQQAuth, and any other code only shows errorInfo.
                if ("USER_NOT_EXISTS".equalsIgnoreCase(errorCode)) {
                    Log.e("QQLogin", "服务器返回用户不存在");
                    openRegeditQQLogin();
                } else if ("QQ_GRANT_VALID_FAILURE".equalsIgnoreCase(errorCode)) {
                    Log.e("QQLogin", "服务器返回授权过期，需重新认证");
                    Utils.showShortToast(context, "QQ授权已过期，需重新授权");
                    getQQAuth();
                } else {
                    Utils.showShortToast(getBaseContext(), "提示：" + errorInfo);
                }
            }

            @Override
            public void onTimeOut() {
                dismissLoadingDialog();// 关闭对话框
                Utils.showShortToast(context, "登录失败，请重试");
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("LoginActivity", "-->onActivityResult " + requestCode + " resultCode=" + resultCode);
        // Only the two listed request codes are passed to the QQ SDK, together with
        // qqLoginListener, which getQQAuth or openRegeditQQLogin set for the attempt under way;
        // super still runs for every result.
        if (requestCode == 11101 || requestCode == 10102) {
            //QQ授权结果处理
            Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void handlePrizeShare() {

    }

    /**
     * 使用微信登录
     */
    public void doWechatLogin() {
        // The WeChat API object is created once and reused. The client check runs before the
        // handler and loading dialog are created, so a missing client leaves no dialog open.
        if (api == null) {
            api = WXAPIFactory.createWXAPI(this, Constants.WxAppID, true);
        }

        if (!api.isWXAppInstalled()) {
            Utils.showShortToast(context, "您还未安装微信客户端");
            return;
        }
        // A fresh WXLoginHandler for each attempt, bound to the calling thread's looper; that is
        // the main thread when login starts from onClick, so the steps it dispatches run there.
        mHandler = new WXLoginHandler(this);

        getLoadingDialog("开始使用微信登录...").show();
        Log.w("WxLogin", "开始微信登录");

        wxOpenId = Utils.getValue(context, "WXOpenId");
        wxAccessToken = Utils.getValue(context, "WXAccessToken");
        wxRefreshToken = Utils.getValue(context, "WXRefreshToken");
        // The saved openid, access token and refresh token must all be present before reuse is
        // tried; sns/auth then verifies the access token. If any value is missing, the flow goes
        // straight to startWxAuth.
        if (!TextUtils.isEmpty(wxOpenId) && !TextUtils.isEmpty(wxAccessToken) && !TextUtils.isEmpty(wxRefreshToken)) {
            String url = "https://api.weixin.qq.com/sns/auth?access_token=" + wxAccessToken + "&openid=" + wxOpenId;
            HttpUtil.sendHttpRequest(url, new HttpCallBackListener() {
                @Override
                public void onFinish(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A reply whose errmsg is "ok" logs in with the stored tokens; a reply
                        // without errmsg throws, and the attempt ends with the exception text.
                        if ("ok".equalsIgnoreCase(jsonObject.getString("errmsg"))) {
                            mHandler.sendEmptyMessage(WXLogin_DoLogin);
                        } else {
                            // 29天内可刷新token，否则重新授权
                            long refreshPeriod = 29L * 24 * 60 * 60 * 1000;
                            // refreshPeriod is 29 × 24 × 60 × 60 × 1000 = 2,505,600,000 ms.
                            // WXAccessTime defaults to 0, in which case delta equals the current
                            // epoch time in ms, far above the period, so a missing timestamp leads
                            // to full authorization.
                            long cur = Utils.getLongValue(context, "WXAccessTime", 0L);
                            long delta = System.currentTimeMillis() - cur;
                            if (delta < refreshPeriod) {
                                mHandler.sendEmptyMessage(WXLogin_Refresh);
                            } else {
                                startWxAuth();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        wxLoginEnd(e.getMessage());
                    }
                }

                @Override
                public void onError(Exception e) {
                    wxLoginEnd("授权登录：检验失败");
                }
            });
        } else {
            startWxAuth();
        }

    }

    //启动微信授权页面
    private void startWxAuth() {
        // Sends a SendAuth request with the snsapi_userinfo scope through the WeChat API and
        // returns at once; the flow resumes only when an "authlogin" broadcast reaches
        // WxReceiveBroadCast.
        Log.d("WxLogin", "唤起微信授权页面");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wx_login_duzun";
        api.sendReq(req);
    }

    /**
     * 获取授权信息（微信）
     */
    public void getWxAccessToken() {
        // Exchanges the authorization code saved under WXCode for tokens. All three keys must
        // exist, or the JSONException ends the attempt; empty values keep the earlier fields, and
        // DoLogin is posted only when openid is non-empty.
        Log.d("WxLogin", "获取授权信息");
        String code = Utils.getValue(context, "WXCode");
        Log.d("LoginActivity", "-----获取到的code----");
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + Constants.WxAppID + "&secret=" + Constants.WxAppSecret + "&code=" + code + "&grant_type=authorization_code";
        Log.d("LoginActivity", "--------即将获取到的access_token的地址--------");
        HttpUtil.sendHttpRequest(url, new HttpCallBackListener() {
            @Override
            public void onFinish(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.d("LoginActivity", "-----获取到的json数据1-----");
                    String tempAccess = jsonObject.getString("access_token");
                    Log.d("LoginActivity", "--------获取到的access_token的地址--------");
                    String openid = jsonObject.getString("openid");
                    String tempRefresh = jsonObject.getString("refresh_token");
                    if (!tempAccess.equals("")) {
                        wxAccessToken = tempAccess;
                    }
                    if (!tempRefresh.equals("")) {
                        wxRefreshToken = tempRefresh;
                    }
                    if (!openid.equals("")) {
                        wxOpenId = openid;
                        mHandler.sendEmptyMessage(WXLogin_DoLogin);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    wxLoginEnd(e.getMessage());
                }

            }

            @Override
            public void onError(Exception e) {
                wxLoginEnd("授权登录：获取授权失败");
                dismissLoadingDialog();
            }
        });
    }

    /**
     * 获取个人信息
     */
    private void getWxPersonMessage() {
        Log.d("WxLogin", "获取个人资料");
        // Reached after the server answers USER_NOT_EXISTS for a WeChat login. Parsing only
        // confirms the reply is JSON: the raw text goes to RegisterActivity with the current
        // tokens, and this screen finishes before wxLoginEnd(null) hides the dialog without a
        // toast.
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + wxAccessToken + "&openid=" + wxOpenId;
        HttpUtil.sendHttpRequest(url, new HttpCallBackListener() {
            @Override
            public void onFinish(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.d("LoginActivity", "------获取到的个人信息------" + jsonObject.toString());

                    Intent intent = new Intent();
                    intent.setClass(context, RegisterActivity.class);
                    intent.putExtra("WXauth", response);
                    intent.putExtra("WXOpenId", wxOpenId);
                    intent.putExtra("WXRefreshToken", wxRefreshToken);
                    intent.putExtra("WXAccessToken", wxAccessToken);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                    finish();
                    wxLoginEnd(null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    wxLoginEnd(e.getMessage());
                }

            }

            @Override
            public void onError(Exception e) {
                wxLoginEnd("授权登录：获取用户数据失败");
            }
        });
    }

    // 刷新access_token有效期
    private void refreshWxToken() {
        Log.d("WxLogin", "刷新Token");
        // Chosen when sns/auth rejects the access token inside the 29-day window. It sends the
        // stored refresh token and applies the reply the same way getWxAccessToken does, posting
        // DoLogin when an openid comes back.
        String url = "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=" + Constants.WxAppID + "&grant_type=refresh_token&refresh_token=" + wxRefreshToken;
        HttpUtil.sendHttpRequest(url, new HttpCallBackListener() {
            @Override
            public void onFinish(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.d("LoginActivity", "------获取到的刷新信息------");

                    String tempAccess = jsonObject.getString("access_token");
                    Log.d("LoginActivity", "--------获取到的access_token的地址--------");
                    String openid = jsonObject.getString("openid");
                    String tempRefresh = jsonObject.getString("refresh_token");
                    if (!tempAccess.equals("")) {
                        wxAccessToken = tempAccess;
                    }
                    if (!tempRefresh.equals("")) {
                        wxRefreshToken = tempRefresh;
                    }
                    if (!openid.equals("")) {
                        wxOpenId = openid;
                        mHandler.sendEmptyMessage(WXLogin_DoLogin);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    wxLoginEnd(e.getMessage());
                }
            }

            @Override
            public void onError(Exception e) {
                wxLoginEnd("授权登录：刷新授权失败");
            }
        });
    }

    class WxReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every "authlogin" broadcast triggers the code-for-token exchange; the intent's
            // contents are not read, because the code comes from preferences.
            getWxAccessToken();
        }

    }

    /**
     * 提交微信信息
     */
    private void sendWxlogin() {

        Log.d("WxLogin", "尝试登录到服务器");
        // Posts wxOpenid and access_token to the same HttpAction.Login endpoint that the QQ and
        // phone paths use.
        RequestParams requestParams = new RequestParams();
        requestParams.put("wxOpenid", wxOpenId);
        requestParams.put("access_token", wxAccessToken);
        netClient.post(HttpAction.Login, requestParams, new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                // 请求登录正确的情况
                Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
                SystemConfig.setMainUser(gson.fromJson(data.toString(), User.class));
                // context is reassigned to this activity when it is null, so the preference writes
                // below always have a Context.
                if (context == null) {
                    context = LoginActivity.this;
                }
                Utils.putBooleanValue(context, "LoginState", true);
                Utils.putValue(context, "WXAccessToken", wxAccessToken);
                Utils.putValue(context, "WXRefreshToken", wxRefreshToken);
                Utils.putValue(context, "WXOpenId", wxOpenId);
                Utils.putValue(context, "tokenId", SystemConfig.getMainUser().getTokenId());
                Utils.putValue(context, "phoneNumber", SystemConfig.getMainUser().getPhoneNumber());
                Utils.putValue(context, "sex", SystemConfig.getMainUser().getSex());
                // Blanking QQToken makes the next doQQlogin skip cached reuse, since it needs all
                // three QQ values; the saved password is blanked as well.
                Utils.putValue(context, "QQToken", "");
                Utils.putValue(context, "password", "");
                // 进入活动页面
                getChatserive(SystemConfig.getMainUser().getPhoneNumber(), SystemConfig.getMainUser().getTokenId());
                wxLoginEnd(null);
            }

            @Override
            public void onResponseFailure(String errorCode, String errorInfo) {
                dismissLoadingDialog();
                // USER_NOT_EXISTS posts WXLogin_GetUserDate, so the profile fetch runs on the
                // handler's thread; any other failure ends the attempt with errorInfo as the
                // toast.
                if ("USER_NOT_EXISTS".equalsIgnoreCase(errorCode)) {
                    Log.e("QQLogin", "服务器返回微信用户不存在");
                    mHandler.sendEmptyMessage(WXLogin_GetUserDate);
                } else {
                    wxLoginEnd(errorInfo);
                }
            }

            @Override
            public void onTimeOut() {
                wxLoginEnd("登录失败，请重试");// 关闭对话框
            }
        });
    }

    /**
     * Single exit for WeChat outcomes: it drops mHandler, hides the loading dialog and shows info
     * as a toast when it is non-null. Callers pass null on success or on a hand-off to another
     * screen.
     */
    private void wxLoginEnd(String info) {

        if (mHandler != null) {
            mHandler.removeCallbacks(null);
            mHandler = null;
        }
        dismissLoadingDialog();
        if (info != null) {
            ToastUtils.showShortToast(getBaseContext(), info);
        }
    }

    /**
     * 校验输入后使用账号密码登录
     */
    public void startPhoneLogin() {
        // Both fields are trimmed before checking. For example, an 11-digit phone number passes
        // the 2–13 length rule; a password "a" fails, "abc" passes, and a 32-character lowercase
        // hex string passes despite exceeding 13.
        String userName = et_usertel.getText().toString().trim();
        String password = et_password.getText().toString().trim();
        if (userName.length() < 2 || userName.length() > 13) {
            showShortToast("请输入有效的用户名");
            return;
        }
        if ((password.length() < 2 || password.length() > 13) && !password.matches("[0-9a-f]{32}")) { // or the stored digest initView fills in
            showShortToast("请输入有效的密码");
            return;
        }
        getLoadingDialog("正在登录...").show();
        doPhoneLogin(userName, password);
    }

    /**
     * 发送账号密码登录请求
     */
    private void doPhoneLogin(final String userName, final String password) {
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            Utils.showLongToast(context, "请填写账号或密码！");
            return;
        }
        RequestParams requestParams = new RequestParams();
        requestParams.put("phoneNumber", userName);
        // The request carries DES.md5Pwd of the password rather than the field text.
        requestParams.put("password", DES.md5Pwd(password));
        getLoadingDialog("正在登录...").show();
        netClient.post(HttpAction.Login, requestParams, new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                // 请求登录正确的情况
                Utils.putBooleanValue(context, "LoginState", true);
                Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
                SystemConfig.setMainUser(gson.fromJson(data.toString(), User.class));
                // On success the typed user name, not the phone number from the reply, is saved as
                // loginID for initView to prefill; PWD stores the same digest that was sent.
                Utils.putValue(context, "loginID", userName);
                Utils.putValue(context, "phoneNumber", SystemConfig.getMainUser().getPhoneNumber());
                Utils.putValue(context, "PWD", DES.md5Pwd(password));
                Utils.putValue(context, "tokenId", SystemConfig.getMainUser().getTokenId());
                Utils.putValue(context, "sex", SystemConfig.getMainUser().getSex());
                // Blanking QQToken and WXOpenId makes later QQ or WeChat attempts authorize again
                // instead of reusing stored credentials.
                Utils.putValue(context, "QQToken", "");
                Utils.putValue(context, "WXOpenId", "");
                // 进入活动页面
                getChatserive(SystemConfig.getMainUser().getPhoneNumber(), SystemConfig.getMainUser().getTokenId());
            }

            @Override
            public void onResponseFailure(String errorCode, String errorInfo) {
                dismissLoadingDialog();
                Utils.showShortToast(getBaseContext(), "提示：" + errorInfo);
            }

            @Override
            public void onTimeOut() {
                dismissLoadingDialog();// 关闭对话框
                Utils.showShortToast(context, "登录失败，请重试");
            }
        });
    }

    /**
     * Static and holding the activity only through a WeakReference, so queued messages do not keep
     * a destroyed LoginActivity reachable; handleMessage drops a message once the referent is
     * gone.
     */
    static class WXLoginHandler extends Handler {
        WeakReference<LoginActivity> mActivity;

        WXLoginHandler(LoginActivity activity) {
            mActivity = new WeakReference<LoginActivity>(activity);
        }

        void destoryMe(LoginActivity activity) {
            mActivity.clear();
            mActivity = null;
        }

        @Override
        public void handleMessage(Message msg) {
            LoginActivity activity = mActivity.get();
            if (activity == null) return;
            // Maps each message code to one step method; unknown codes are ignored.
            switch (msg.what) {
                case WXLogin_DoLogin:
                    activity.sendWxlogin();
                    break;
                case WXLogin_Access:
                    activity.getWxAccessToken();
                    break;
                case WXLogin_Refresh:
                    activity.refreshWxToken();
                    break;
                case WXLogin_GetUserDate:
                    activity.getWxPersonMessage();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * WebSocket状态改变监听器
     */
    private BroadcastReceiver mWSStateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // state falls back to -1 when the extra is missing, which never matches. Nothing
            // happens while SystemConfig has no main user, as before any login POST here succeeds.
            int state = intent.getIntExtra("state", -1);
            if (SystemConfig.getMainUser() == null) {
                return;
            }
            // 连接状态为2时按用户类型进入主页
            if ("com.vto.wsstate".equalsIgnoreCase(action) && state == 2) {
                // Once connected (state 2), white-listed users go to MainActivity. Users for whom
                // isGirl is true are held back only when Utils.isUnsurportArea says so: the device
                // code is uploaded and the dialog closed while this screen stays. Everyone else
                // goes to MainActivity.
                if (SystemConfig.getMainUser().inWhiteList()) {
                    Intent inten = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(inten);
                    Utils.finish(LoginActivity.this);
                } else if (SystemConfig.getMainUser().isGirl()) {
                    if (Utils.isUnsurportArea(mContext)) {
                        //设备不在支持地区时上传设备码
                        Utils.uploadDeviceCode(mContext, netClient);
                        dismissLoadingDialog();
                    } else {
                        Intent inten = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(inten);
                        Utils.finish(LoginActivity.this);
                    }
                } else {
                    Intent inten = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(inten);
                    Utils.finish(LoginActivity.this);
                }
            }
        }
    };

    /**
     * 获取QQ用户资料后跳转到注册页面
     */
    private class GetInfoListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            // Forwards the QQ profile JSON and the current token, expiry and openid to
            // RegisterActivity, then finishes this screen.
            JSONObject jobj = (JSONObject) o;
            Util.dismissDialog();
            Intent intent = new Intent();
            intent.setClass(context, RegisterActivity.class);
            intent.putExtra("QQauth", jobj.toString());
            intent.putExtra("QQOpenId", qqOpenId);
            intent.putExtra("QQExpires", qqTokenExpires);
            intent.putExtra("QQToken", qqToken);
            startActivity(intent);
            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
            finish();
        }

        @Override
        public void onError(UiError uiError) {
            // Errors show both the message and the detail in a dialog; cancelling only shows a
            // toast.
            Util.showResultDialog(context, "errorMsg:" + uiError.errorMessage + "errorDetail:" + uiError.errorDetail, "onError");
            Util.dismissDialog();
        }

        @Override
        public void onCancel() {
            Util.toastMessage(context, "onCancel");
        }
    }
}
