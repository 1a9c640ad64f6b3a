/*
 * Reaches the change-password screen through the profile editor's right title button and types
 * into its old, new and repeat fields. One test makes a valid change and checks the toast, the
 * server record and the stored PWD. The other steps through each live validation tip and then a
 * wrong old password that only the server can refuse.
 */
package com.brilanex.heartbeat.app.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;
import com.brilanex.heartbeat.app.AppRunner;
import com.brilanex.heartbeat.app.MainActivity;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.TestUsers;
import com.brilanex.heartbeat.app.common.DES;
import com.brilanex.heartbeat.app.common.Utils;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Change password: from the profile editor, old/new/repeat, ModifyPassword, the stored login updated. */
@RunWith(RobolectricTestRunner.class)
public class ModifyPwdActivityTest {

    /**
     * The path is the profile tab, then view_user to EditInfoActivity, then txt_right to
     * ModifyPwdActivity. The sign-in uses TestUsers.PASSWORD, which is the old password typed
     * below.
     */
    static ModifyPwdActivity open(String phone) {
        MainActivity main = TestUsers.signIn(phone, "阿强", "M");
        main.findViewById(R.id.re_profile).performClick();
        AppRunner.idle(300);
        main.findViewById(R.id.view_user).performClick();
        AppRunner.waitForActivity(EditInfoActivity.class, 5000).findViewById(R.id.txt_right).performClick();
        return AppRunner.waitForActivity(ModifyPwdActivity.class, 3000);
    }

    /**
     * The tip assertions run right after these calls, so each setText must refresh the tip and the
     * done button at once.
     */
    static void type(ModifyPwdActivity screen, String old, String pwd, String again) {
        ((EditText) screen.findViewById(R.id.et_password_old)).setText(old);
        ((EditText) screen.findViewById(R.id.et_password_new)).setText(pwd);
        ((EditText) screen.findViewById(R.id.et_password_re)).setText(again);
    }

    @Test
    public void changePasswordUpdatesServerAndStoredLogin() {
        ModifyPwdActivity screen = open("13800080040");
        // This map is the account's server-side record, read after the request to see the new
        // password.
        Map<String, Object> user = TestUsers.user("13800080040", null, null);
        type(screen, TestUsers.PASSWORD, "654321", "654321");
        screen.findViewById(R.id.btn_done).performClick();
        assertTrue(AppRunner.waitFor(screen::isFinishing, 5000));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The server and the local PWD value must both hold md5Pwd of the new password, not the
        // plain text.
        assertEquals(DES.md5Pwd("654321"), user.get("password"));
        assertEquals(DES.md5Pwd("654321"), Utils.getValue(screen, "PWD"));
    }

    @Test
    public void checksShowTheirTipsAndAWrongOldPasswordIsRefused() {
        ModifyPwdActivity screen = open("13800080041");
        TextView tip = screen.findViewById(R.id.tv_tip);
        // One rule per step: an empty old password, a new one of 4 characters against the 6 to 16
        // allowed, an empty repeat, and then a mismatch, after which done is disabled.
        type(screen, "", "654321", "654321");
        assertEquals("请输入原密码", tip.getText().toString());
        type(screen, TestUsers.PASSWORD, "6543", "6543");
        assertEquals("密码长度须为6到16位", tip.getText().toString());
        type(screen, TestUsers.PASSWORD, "654321", "");
        assertEquals("请再次输入新密码", tip.getText().toString());
        type(screen, TestUsers.PASSWORD, "654321", "654322");
        assertEquals("两次输入的密码不一致", tip.getText().toString());
        assertFalse(screen.findViewById(R.id.btn_done).isEnabled());

        // "111111" passes every local check, so done is enabled and only the server refuses it.
        // The stored digest must stay the original.
        type(screen, "111111", "654321", "654321");
        assertTrue(screen.findViewById(R.id.btn_done).isEnabled());
        screen.findViewById(R.id.btn_done).performClick();
        assertTrue(AppRunner.waitFor(() -> "提示：原密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(TestUsers.PASSWORD_DIGEST, TestUsers.user("13800080041", null, null).get("password"));
    }
}
