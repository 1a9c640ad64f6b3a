/*
 * Drives the login screen from app start. openLogin starts BackendStub, launches WelcomeActivity
 * and waits until the app itself routes to LoginActivity. Tests then type into the form or tap
 * entries, and read the outcome from toasts, the next activity, values stored through Utils and
 * alert dialogs. The last test signs in again before each of four sign-out causes: a login from
 * elsewhere, a second socket closing, a server-close push and an expired token.
 */
package com.brilanex.heartbeat.app.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import com.brilanex.heartbeat.app.AppRunner;
import com.brilanex.heartbeat.app.MainActivity;
import com.brilanex.heartbeat.app.Moments;
import com.brilanex.heartbeat.app.Peer;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.TestUsers;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.brilanex.heartbeat.stub.BackendStub;
import java.util.Map;
import androidx.test.platform.app.InstrumentationRegistry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The login chooser: phone login in place, QQ and WeChat without their apps, help and terms pages. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * BackendStub has to be started first so the welcome screen's requests are answered. The
     * method waits up to 15 s for the login screen.
     */
    static LoginActivity openLogin() {
        BackendStub.start();
        AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
        return AppRunner.waitForActivity(LoginActivity.class, 15000);
    }

    /**
     * Fills both fields and clicks login. The assertions after the empty-field calls read the
     * toast right away, so validation must finish within the click.
     */
    static void login(LoginActivity screen, String phone, String password) {
        ((EditText) screen.findViewById(R.id.et_usertel)).setText(phone);
        ((EditText) screen.findViewById(R.id.et_password)).setText(password);
        screen.findViewById(R.id.btn_login).performClick();
    }

    /**
     * Polls for up to 5 s, because these toasts come from callbacks that run after the click
     * returns.
     */
    static boolean toast(String text) {
        return AppRunner.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    @Test
    public void userWithoutSexIsGuidedToFirstLogin() {
        // The account has a null sex. After login it must reach FirstLoginActivity rather than
        // MainActivity.
        TestUsers.user("13800080020", "新人", null);
        LoginActivity screen = openLogin();
        // An empty phone is refused before the password is looked at. The valid phone with an
        // empty password then gets the password tip.
        login(screen, "", "");
        assertEquals("请输入有效的用户名", ShadowToast.getTextOfLatestToast());
        login(screen, "13800080020", "");
        assertEquals("请输入有效的密码", ShadowToast.getTextOfLatestToast());
        login(screen, "13800080020", TestUsers.PASSWORD);
        AppRunner.waitForActivity(FirstLoginActivity.class, 10000);
        AppRunner.idle(2000);
        // After two more seconds of idling, AppRunner.next must give null: nothing is started
        // after the first-login screen.
        assertEquals(null, AppRunner.next());
    }

    @Test
    public void userWithSexGoesToMain() {
        TestUsers.user("13800080021", "老李", "M");
        login(openLogin(), "13800080021", TestUsers.PASSWORD);
        AppRunner.waitForActivity(MainActivity.class, 10000);
    }

    @Test
    public void savedLoginFillsTheFormAndSignsInAgain() {
        TestUsers.user("13800080022", "老周", "M");
        // Stores loginID and the password digest as an earlier session would. The button is
        // clicked without typing, so the form must fill itself from these values.
        Utils.putValue(RuntimeEnvironment.getApplication(), "loginID", "13800080022");
        Utils.putValue(RuntimeEnvironment.getApplication(), "PWD", TestUsers.PASSWORD_DIGEST);
        openLogin().findViewById(R.id.btn_login).performClick();
        AppRunner.waitForActivity(MainActivity.class, 10000);
    }

    @Test
    public void qqAndWeChatWithoutTheirAppsStayOnLogin() {
        LoginActivity screen = openLogin();
        // Pausing and resuming stands in for a return from another screen. Afterwards exactly one
        // receiver with the authlogin action may be registered, so resuming must not add a second
        // one.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen); // back from another screen
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction("authlogin")).count());
        // QQ login without the QQ app ends in the onCancel toast.
        screen.findViewById(R.id.btn_login_list_qq).performClick();
        assertTrue(toast("onCancel: "));
        screen.findViewById(R.id.btn_login_wx).performClick();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());

        // WeChat's answer to an authorization: WXEntryActivity keeps the code and tells the login screen,
        // which asks WeChat's server for a token (not reachable from here)
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wxcode1";
        // setup runs the activity through create, start and resume before onResp is called on it
        // directly.
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
        assertEquals("wxcode1", Utils.getValue(screen, "WXCode"));
        assertTrue(toast("授权登录：获取授权失败"));
    }

    @Test
    public void helpAndTermsOpenWebPages() {
        LoginActivity screen = openLogin();
        // Help and terms both open WebViewActivity. The help URL is compared in full, while the
        // terms URL is checked only by its path suffix.
        screen.findViewById(R.id.tv_wenti).performClick();
        WebViewActivity help = AppRunner.waitForActivity(WebViewActivity.class, 3000);
        assertEquals("帮助", ((TextView) help.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("http://weixin.qq.com/", shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
        screen.findViewById(R.id.tv_agreement).performClick();
        WebViewActivity terms = AppRunner.waitForActivity(WebViewActivity.class, 3000);
        assertEquals("服务条款", ((TextView) terms.findViewById(R.id.txt_title)).getText().toString());
        assertTrue(shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl()
                .endsWith("/staticResource/rule/serviceandprivacy.html"));
    }

    @Test
    public void downLineServerCloseAndLoginTimeOutEachSignOut() throws Exception {
        String phone = "13800080060";
        TestUsers.signIn(phone, "阿飞", "M");
        // Sends a second Login for the same account and password digest. The app must return to
        // login with the other-device alert and LoginState set to false.
        Moments.send(TestUsers.user(phone, null, null), HttpAction.Login, "password", TestUsers.PASSWORD_DIGEST); // elsewhere
        AppRunner.waitForActivity(LoginActivity.class, 5000);
        assertEquals("帐号已经在其他设备登录，如非自己操作，请修改密码注意帐号安全",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(Utils.getBooleanValue(RuntimeEnvironment.getApplication(), "LoginState"));
        TestUsers.signIn(phone, "阿飞", "M");
        // Opening and closing another socket for the same phone also sends the app back to login.
        Peer.connect(phone, null, null).close(); // a second socket of the account
        AppRunner.waitForActivity(LoginActivity.class, 5000);

        TestUsers.signIn(phone, "阿飞", "M");
        // A SERVER_CLOSE system push, addressed to the signed-in user's id, must give the
        // maintenance alert.
        BackendStub.get().push(SystemConfig.getMainUser().getUserId(), "SYSTEM", "SERVER_CLOSE", null, Map.of());
        AppRunner.waitForActivity(LoginActivity.class, 5000);
        assertEquals("服务器即将维护，你已下线，请等待", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        MainActivity main = TestUsers.signIn(phone, "阿飞", "M");
        // Replaces the tokenId on the server side so the next request made with the current login
        // is refused.
        TestUsers.user(phone, null, null).put("tokenId", "expired");
        main.findViewById(R.id.re_profile).performClick();
        AppRunner.idle(300);
        main.findViewById(R.id.tv_bill).performClick(); // the bill screen asks the server with the expired login
        // CustomAlertDialog is an activity. The login-expired question is read from its
        // tv_alert_msg.
        CustomAlertDialog ask = AppRunner.waitForActivity(CustomAlertDialog.class, 5000);
        assertEquals("登录过期,是否重新登录？", ((TextView) ask.findViewById(R.id.tv_alert_msg)).getText().toString());
        ask.findViewById(R.id.btn_ok).performClick();
        // The dialog activity's result is handed to MainActivity with receiveResult. Only then
        // does the test wait for the login screen and a false LoginState.
        shadowOf(main).receiveResult(ask.getIntent(), shadowOf(ask).getResultCode(), null);
        AppRunner.waitForActivity(LoginActivity.class, 5000);
        assertFalse(Utils.getBooleanValue(RuntimeEnvironment.getApplication(), "LoginState"));
    }
}
