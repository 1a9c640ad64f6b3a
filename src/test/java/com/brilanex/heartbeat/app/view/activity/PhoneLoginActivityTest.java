/*
 * Drives the phone-login screen through Robolectric against BackendStub. openPhoneLogin starts the
 * app at WelcomeActivity, waits for LoginActivity and taps its phone option, and login types the
 * number and password and taps the login button. The sign-in test then waits for MainActivity and
 * checks the signed-in user id, the stored PWD value, the socket connection and the socket URL.
 * The other test checks the toast shown for each kind of bad input. openPhoneLogin is
 * package-visible and RegisterActivityTest starts from it.
 */
package com.brilanex.heartbeat.app.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import com.brilanex.heartbeat.app.AppRunner;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.TestUsers;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.MainActivity;
import com.brilanex.heartbeat.app.websocket.WebSocketSetting;
import com.brilanex.heartbeat.app.ws.WSHelper;
import java.util.Map;
import com.brilanex.heartbeat.stub.BackendStub;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Phone login: from the login chooser to the phone login screen, Login, the socket, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginActivityTest {

    /**
     * Starts the backend stub before launching WelcomeActivity. The 15-second wait covers the
     * welcome screen handing over to LoginActivity; the phone screen gets 5 seconds.
     */
    static PhoneLoginActivity openPhoneLogin() {
        BackendStub.start();
        Context app = RuntimeEnvironment.getApplication();
        AppRunner.start(new Intent(app, WelcomeActivity.class));
        LoginActivity login = AppRunner.waitForActivity(LoginActivity.class, 15000);
        login.findViewById(R.id.btn_login_list_phone).performClick();
        return AppRunner.waitForActivity(PhoneLoginActivity.class, 5000);
    }

    /**
     * Both fields are set before the click, so the screen reads them at tap time. Empty strings
     * are passed through as they are to reach the empty-field toast.
     */
    static void login(PhoneLoginActivity screen, String phone, String password) {
        ((EditText) screen.findViewById(R.id.et_usertel)).setText(phone);
        ((EditText) screen.findViewById(R.id.et_password)).setText(password);
        screen.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void phoneLoginSignsInAndOpensMain() {
        // The user must exist in the stub before login; its map supplies the expected userId and
        // tokenId.
        Map<String, Object> user = TestUsers.user("13800080001", "阿明", "M");
        login(openPhoneLogin(), "13800080001", TestUsers.PASSWORD);
        AppRunner.waitForActivity(MainActivity.class, 10000);
        assertEquals(user.get("userId"), SystemConfig.getMainUser().getUserId());
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(TestUsers.PASSWORD_DIGEST, Utils.getValue(app, "PWD"));
        assertTrue(WSHelper.getInstance().isConnected());
        // The connect URL must end with the token and phone as path segments: for token T it ends
        // in /T/13800080001/.
        assertTrue(WebSocketSetting.getConnectUrl().endsWith("/" + user.get("tokenId") + "/13800080001/"));
    }

    @Test
    public void wrongInputShowsTheMessages() {
        TestUsers.user("13800080002", "阿红", "W");
        PhoneLoginActivity screen = openPhoneLogin();
        login(screen, "", "");
        // The empty-field check is asserted at once without polling, so the test expects the
        // screen to reject it before any request.
        assertEquals("请填写账号或密码！", ShadowToast.getTextOfLatestToast());
        login(screen, "13800080002", "654321");
        // Server rejections arrive later, so the latest toast is polled for up to 5 s before
        // asserting. 654321 is a wrong password for an existing user, and 13800089999 was never
        // created.
        AppRunner.waitFor(() -> "提示：密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("提示：密码错误", ShadowToast.getTextOfLatestToast());
        login(screen, "13800089999", "123456");
        AppRunner.waitFor(() -> "提示：用户不存在".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("提示：用户不存在", ShadowToast.getTextOfLatestToast());
    }
}
