/*
 * Signs a user in with a phone number and password, then waits for the chat connection before
 * leaving the screen. Input watchers enable the login button only when both fields hold enough
 * text. A login click posts the credentials; on success the parsed User becomes the main user in
 * SystemConfig, the credentials and token are saved through Utils, and a WebSocket connection is
 * started. Navigation happens only in the broadcast receiver, once a state broadcast of 2 arrives
 * while a main user is set, so the receiver registered in onCreate must still be listening after
 * the HTTP round trip.
 */
package com.brilanex.heartbeat.app.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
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
import com.brilanex.heartbeat.app.common.StringUtil;
import com.brilanex.heartbeat.app.common.UIUtils;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.User;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.net.http.HttpResponseCallback;
import com.brilanex.heartbeat.app.net.websocket.CommonResponse;
import com.brilanex.heartbeat.app.view.BaseActivity;
import com.brilanex.heartbeat.app.websocket.ErrorResponse;
import com.brilanex.heartbeat.app.websocket.Response;

import java.sql.Timestamp;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 登录
 */
public class PhoneLoginActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    private EditText et_password, et_usertel;
    private Button btn_login, btn_register;
    private TextChange inputWatch;

    /**
     * Decides where to go after the socket state changes, and ignores broadcasts with another
     * action, another state, or no main user yet. Whitelisted users and users who are not girls
     * always open MainActivity. A girl opens it only when Utils.isUnsurportArea is false;
     * otherwise the device code is uploaded and this screen closes without opening MainActivity.
     */
    private BroadcastReceiver mWSStateBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A missing extra yields -1, which never matches the logged-in state.
            int state = intent.getIntExtra("state", -1);
            // state 2: logged in to the chat server
            if (SystemConfig.getMainUser() != null && "com.vto.wsstate".equalsIgnoreCase(action) && state == 2) {
                Intent inten = null;
                if (SystemConfig.getMainUser().inWhiteList()) {//归属白名单
                    inten = new Intent(PhoneLoginActivity.this, MainActivity.class);
                    startActivity(inten);
                    Utils.finish(PhoneLoginActivity.this);
                } else if (SystemConfig.getMainUser().isGirl()) {
                    if (Utils.isUnsurportArea(context)) {//不支持的地域
                        Utils.uploadDeviceCode(context, netClient);
                        dismissLoadingDialog();
                        Utils.finish(PhoneLoginActivity.this);
                    } else {
                        inten = new Intent(PhoneLoginActivity.this, MainActivity.class);
                        startActivity(inten);
                        Utils.finish(PhoneLoginActivity.this);
                    }
                } else {//普通用户
                    inten = new Intent(PhoneLoginActivity.this, MainActivity.class);
                    startActivity(inten);
                    Utils.finish(PhoneLoginActivity.this);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this window draw the system bar backgrounds itself.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        isBindeServer = false;
        setContentView(R.layout.activity_login_phone);
        super.onCreate(savedInstanceState);
        // Registered once per creation and removed in onStop only when the activity is finishing,
        // so broadcasts still reach it while the activity is merely stopped.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.vto.wsstate");
        registerReceiver(mWSStateBroadcastReceiver, filter);
        Log.i("BaseActivity", "onCreate: registerReceiver mWSStateBroadcastReceiver");
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isFinishing() && mWSStateBroadcastReceiver != null)
            unregisterReceiver(mWSStateBroadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        Log.e("BaseActivity", "onDestroy");
        // Both fields share the single TextChange created in setListener, so both are detached
        // before the reference is dropped.
        et_usertel.removeTextChangedListener(inputWatch);
        et_password.removeTextChangedListener(inputWatch);
        inputWatch = null;
        super.onDestroy();
    }

    @Override
    protected void initControl() {
        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setText("登录");
        btn_login = (Button) findViewById(R.id.btn_login);
        // The register button is bound to the btn_qtlogin view, the same id that initView shows or
        // hides.
        btn_register = (Button) findViewById(R.id.btn_qtlogin);

        et_usertel = (EditText) findViewById(R.id.et_usertel);
        et_password = (EditText) findViewById(R.id.et_password);
    }

    @Override
    protected void initView() {
        // Prefills the form from values saved after the last successful login. If no loginID is
        // stored, the fields stay empty. The password field receives the stored PWD value, which
        // getLogin saved as DES.md5Pwd of the typed password, not as the typed text.
        String loginName = Utils.getValue(context, "loginID");
        if (!StringUtil.isNull(loginName)) {
            et_usertel.setText(loginName);
            String password = Utils.getValue(context, "PWD");
            et_password.setText(password);
            testCanLogin();
        }
        // The register entry is visible only when getRegeditChannelState(0) returns true.
        if (getRegeditChannelState(0)) {
            findViewById(R.id.btn_qtlogin).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btn_qtlogin).setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setListener() {
        findViewById(R.id.img_back).setOnClickListener(this);
        btn_login.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        findViewById(R.id.tv_wenti).setOnClickListener(this);
        // One watcher serves both fields, so an edit in either one re-runs testCanLogin.
        inputWatch = new TextChange();
        et_usertel.addTextChangedListener(inputWatch);
        et_password.addTextChangedListener(inputWatch);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                // Back, whether from this arrow or from the hardware key in onKeyDown, opens
                // LoginActivity and then closes this screen.
                start_Activity(this, LoginActivity.class);
                Utils.finish(this);
                break;
            case R.id.btn_login:
                getLogin();
                break;
            case R.id.tv_wenti:
                Utils.start_Activity(this, WebViewActivity.class, new BasicNameValuePair("Title", "登录问题"),
                        new BasicNameValuePair("URL", Constants.StaticResUrl + "staticResource/rule/denglu.html"));
                break;
            case R.id.btn_qtlogin://注册
                Utils.start_Activity(this, RegisterActivity.class);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of Back is handled here. Returning true keeps super.onKeyDown from
        // running its own back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            start_Activity(this, LoginActivity.class);
            Utils.finish(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns true for every action, so the editor never runs its default IME action.
        // IME_NULL, which also covers the Enter key, only shows a prompt.
        switch (actionId) {
            case EditorInfo.IME_NULL:
                showLongToast("需要输入用户ID或用户名");
                break;
            case EditorInfo.IME_ACTION_SEND:
                getLogin();
                break;
        }
        return true;
    }

    private void getLogin() {
        // Both fields are trimmed, so input made only of spaces counts as empty in the overload
        // below.
        String userName = et_usertel.getText().toString().trim();
        String password = et_password.getText().toString().trim();
        getLoadingDialog("正在登录...").show();
        getLogin(userName, password);
    }

    /**
     * Sends the login only when both values are non-empty; otherwise the dialog opened by the
     * caller is dismissed and a prompt is shown. The password goes out as the result of
     * DES.md5Pwd, never as the typed text.
     */
    private void getLogin(final String userName, final String password) {
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
            RequestParams params = new RequestParams();
            params.put("phoneNumber", userName);
            params.put("password", DES.md5Pwd(password));
            getLoadingDialog("正在登录...").show();
            netClient.post(HttpAction.Login, params, new HttpResponseCallback() {
                @Override
                public void onResponseSuccess(JSONObject data) {
                    // On success the response body becomes the main User, and values read back
                    // later are saved. loginID keeps the text as typed, phoneNumber, tokenId and
                    // sex come from the server reply, and the QQ and WeChat login values are
                    // cleared.
                    Utils.putBooleanValue(context, "LoginState", true);
                    // Timestamp fields go through TimestampTypeAdapter. Other date fields use a
                    // pattern with milliseconds and a numeric zone offset.
                    Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter()).
                            setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
                    SystemConfig.setMainUser(gson.fromJson(data.toString(), User.class));
                    Utils.putValue(context, "loginID", userName);
                    Utils.putValue(context, "phoneNumber", SystemConfig.getMainUser().getPhoneNumber());
                    Utils.putValue(context, "PWD", DES.md5Pwd(password));
                    Utils.putValue(context, "tokenId", SystemConfig.getMainUser().getTokenId());
                    Utils.putValue(context, "sex", SystemConfig.getMainUser().getSex());
                    Utils.putValue(context, "QQToken", "");
                    Utils.putValue(context, "WXOpenId", "");
                    // The loading dialog is not dismissed on this path. getChatserive shows it
                    // with a new message, and navigation waits for the state broadcast.
                    getChatserive(SystemConfig.getMainUser().getPhoneNumber(), SystemConfig.getMainUser().getTokenId());
                }

                @Override
                public void onResponseFailure(String errorCode, String info) {
                    dismissLoadingDialog();
                    Utils.showShortToast(getBaseContext(), "提示：" + info);
                }

                @Override
                public void onTimeOut() {
                    dismissLoadingDialog();
                    Utils.showShortToast(context, "登录失败，请重试");
                }
            });
        } else {
            dismissLoadingDialog();
            Utils.showLongToast(context, "请填写账号或密码！");
        }
    }

    private void getChatserive(String userId, String token) {
        // Connects with the phone number as the user id and the token from the login response.
        getLoadingDialog("登录到聊天服务器...").show();
        ((AppContext) getApplication()).initWebSocket(userId, token);
    }

    @Override
    public void onMessageResponse(Response response) {
        // Assumes every response is a CommonResponse; any other Response subtype throws
        // ClassCastException here.
        CommonResponse commonResponse = (CommonResponse) response;
        showLongToast("登录成功: " + commonResponse.getResponseEntity().getResultMsg());
    }

    @Override
    public void onSendMessageError(ErrorResponse errorResponse) {

    }

    private void testCanLogin() {
        // Enabled only with a non-empty phone number and a password longer than four characters: 4
        // characters keeps the button disabled, 5 enables it. Lengths count untrimmed text, unlike
        // getLogin.
        boolean hasUserName = et_usertel.getText().length() > 0;
        boolean hasPassword = et_password.getText().length() > 4;
        if (hasUserName & hasPassword) {
            UIUtils.setButtonEnabled(context, btn_login, true);
        } else {
            UIUtils.setButtonEnabled(context, btn_login, false);
        }
    }

    /**
     * Re-checks the login button after each text change; the before and after callbacks do
     * nothing.
     */
    class TextChange implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence cs, int start, int before, int count) {
            testCanLogin();
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void afterTextChanged(Editable arg0) {
        }
    }


}
