/*
 * Tests registration by phone, reached from the phone-login screen through its btn_qtlogin button.
 * fill completes the form the way a user would: the text fields, then the sex choice from a popup
 * window, then the birthday and city dialogs accepted with their preset values. The first test
 * fetches the SMS code the stub recorded, registers, waits for MainActivity and checks each stored
 * field. The second checks phone validation, the state of the two buttons, and the server errors
 * for a wrong code and a number already taken.
 */
package com.brilanex.heartbeat.app.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;
import com.brilanex.heartbeat.app.AppRunner;
import com.brilanex.heartbeat.app.MainActivity;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.TestUsers;
import com.brilanex.heartbeat.app.common.DES;
import com.brilanex.heartbeat.stub.BackendStub;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register by phone: SMS code, nickname, sex, birthday, city, password; Regedit, the socket, the main screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    static RegisterActivity openRegister() {
        PhoneLoginActivity phone = PhoneLoginActivityTest.openPhoneLogin();
        phone.findViewById(R.id.btn_qtlogin).performClick();
        return AppRunner.waitForActivity(RegisterActivity.class, 5000);
    }

    /**
     * setText fires the field's text watchers, which is how the phone check and button states
     * asserted below get updated.
     */
    static void type(RegisterActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Fills the form as a user does: phone, SMS code (sent when codeSent), name, password, sex, birthday, city. */
    static void fill(RegisterActivity screen, String phone, String code, String sexId) {
        type(screen, R.id.et_usertel, phone);
        type(screen, R.id.et_code, code);
        type(screen, R.id.et_nickname, "小新");
        type(screen, R.id.et_password, "abc123");
        screen.findViewById(R.id.rl_sex).performClick();
        // The sex chooser is a PopupWindow, so it is found through the application's shadow rather
        // than the dialog shadow.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(sexId.equals("W") ? R.id.Layout_girl : R.id.Layout_boy).performClick();
        screen.findViewById(R.id.rl_birthday).performClick();
        // The birthday and city dialogs are confirmed without touching their pickers, so their
        // preset values are what gets registered.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_finish).performClick();
        screen.findViewById(R.id.rl_city).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
    }

    @Test
    public void registerByPhoneSignsInToMain() {
        String phone = "13800080010";
        RegisterActivity screen = openRegister();
        type(screen, R.id.et_usertel, phone);
        screen.findViewById(R.id.btn_send_code).performClick();
        // The code arrives later; lastCode stays null until the stub has recorded one for this
        // phone.
        assertTrue(AppRunner.waitFor(() -> BackendStub.lastCode(phone) != null, 5000));
        fill(screen, phone, BackendStub.lastCode(phone), "W");
        assertTrue(screen.findViewById(R.id.btn_register).isEnabled());
        // The city is read from the screen, since the test does not choose one, and is compared
        // with the stored user later.
        String city = ((TextView) screen.findViewById(R.id.tv_city)).getText().toString();
        screen.findViewById(R.id.btn_register).performClick();
        AppRunner.waitForActivity(MainActivity.class, 10000);

        Map<String, Object> user = BackendStub.get().userByPhone(phone);
        assertEquals(user.get("userId"), SystemConfig.getMainUser().getUserId());
        assertEquals("小新", user.get("nickName"));
        assertEquals("W", user.get("sex"));
        assertEquals(city, user.get("city"));
        // The preset birthday must start with 2000-02-01; startsWith allows any time part after
        // it.
        assertTrue(((String) user.get("birthday")).startsWith("2000-02-01"));
        // The stored password must equal DES.md5Pwd of the typed one, not the plain text.
        assertEquals(DES.md5Pwd("abc123"), user.get("password"));
    }

    @Test
    public void formRulesAndServerErrorsShowTheMessages() {
        TestUsers.user("13800080011", "老王", "M");
        RegisterActivity screen = openRegister();
        type(screen, R.id.et_usertel, "12345678901");
        // 12345678901 fails the phone check as soon as it is typed.
        assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.findViewById(R.id.btn_send_code).isEnabled());
        type(screen, R.id.et_usertel, "13800080012");
        assertTrue(screen.findViewById(R.id.btn_send_code).isEnabled());
        assertFalse(screen.findViewById(R.id.btn_register).isEnabled());

        // 000000 is not a code the stub sent, since none was requested for this number, so
        // registration is refused.
        fill(screen, "13800080012", "000000", "M");
        screen.findViewById(R.id.btn_register).performClick();
        assertTrue(AppRunner.waitFor(() -> "提示：验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()), 5000));

        // Only the phone changes and the rest of the form stays filled; this number already
        // belongs to a user.
        type(screen, R.id.et_usertel, "13800080011");
        screen.findViewById(R.id.btn_register).performClick();
        assertTrue(AppRunner.waitFor(() -> "提示：该手机号已注册".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Neither failed attempt may have created a user.
        assertEquals(null, BackendStub.get().userByPhone("13800080012"));
    }
}
