/*
 * Exercises static helpers in Utils, NetUtil, FingerprintUtil and UIUtils against the Robolectric
 * application context. The preference test writes a login, reads it back and removes it. It relies
 * on starting from empty storage, so its first reads must see no stored login.
 */
package com.brilanex.heartbeat.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.provider.Settings;
import android.widget.TextView;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stored login that auto-login and logout rest on, the IP page parsing of AppContext, and small helpers (NetUtil, FingerprintUtil, UIUtils). */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Test
    public void storedLoginIsReadBackAndLogoutRemovesIt() {
        Context context = RuntimeEnvironment.getApplication();
        // Before any put, a missing boolean reads as false and a missing string reads as null.
        assertFalse(Utils.getBooleanValue(context, "LoginState"));
        assertNull(Utils.getValue(context, "PWD"));
        Utils.putBooleanValue(context, "LoginState", true);
        Utils.putValue(context, "PWD", DES.md5Pwd("123456"));
        Utils.putIntValue(context, "RUN_COUNT", 2);
        assertTrue(Utils.getBooleanValue(context, "LoginState"));
        assertEquals("e10adc3949ba59abbe56e057f20f883e", Utils.getValue(context, "PWD"));
        assertEquals(2, Utils.getIntValue(context, "RUN_COUNT"));
        Utils.RemoveValue(context, "LoginState");
        Utils.RemoveValue(context, "PWD");
        assertFalse(Utils.getBooleanValue(context, "LoginState"));
        // "isSound" was never stored, so the two-argument overload returns its default of true.
        assertTrue(Utils.getBooleanValue(context, "isSound", true));
        assertNull(Utils.getValue(context, "PWD"));
    }

    @Test
    public void textBetweenMarkers() {
        String page = "<a href=\"https://tools.ipip.net/ipdomain.php?ip=1.2.3.4\">域名</a><td>中国广东省广州市<br/>";
        // The result is the text strictly between the end of the first marker and the start of the
        // second marker. Here that is the IP after "ip=" and before the closing quote.
        assertEquals("1.2.3.4", Utils.getSubStringFromText(page, "ipdomain.php?ip=", "\">域名</a>"));
        assertEquals("广东省广州", Utils.getSubStringFromText(page, "<td>中国", "市<br/>"));
        // A missing marker gives null: here the start marker is absent, and on the next line the
        // end marker is absent.
        assertNull(Utils.getSubStringFromText(page, "<td>美国", "市<br/>"));
        assertNull(Utils.getSubStringFromText(page, "<td>中国", "</table>"));
    }

    @Test
    public void mobileNumbers() {
        // A valid number needs eleven digits and an accepted prefix. The "128" number is refused
        // for its prefix, the ten-digit number for its length, and null is refused without an
        // exception.
        assertTrue(Utils.isMobileNO("13800138000"));
        assertFalse(Utils.isMobileNO("12800138000"));
        assertFalse(Utils.isMobileNO("1380013800"));
        assertFalse(Utils.isMobileNO(null));
    }

    @Test
    public void aShareLinkNeedsNoSignedInUser() {
        // With no main user the link is still built, and shortId is left empty.
        SystemConfig.setMainUser(null);
        assertTrue(NetUtil.getShareTargetUrl("9").endsWith("shortId=&targetId=9"));
    }

    @Test
    public void devicesWithoutPhoneStateAccessGetTheirOwnImeiHash() {
        Context context = RuntimeEnvironment.getApplication();
        // With READ_PHONE_STATE denied, two different ANDROID_ID values must give two different
        // hashes. So, without that permission, getImeiMD5's result has to depend on ANDROID_ID.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        String one = FingerprintUtil.getImeiMD5(context);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1a3c0e2b7d4a61");
        assertNotEquals(one, FingerprintUtil.getImeiMD5(context));
    }

    @Test
    public void aMissingSexShowsUnsetInTheNeutralColour() {
        Context context = RuntimeEnvironment.getApplication();
        TextView text = new TextView(context);
        // A null sex sets the hint to setting_none and the text colour to sex_none. The age
        // variant with a null sex must end on that same colour.
        UIUtils.setTextAndColorForSex(context, text, null);
        assertEquals(context.getString(R.string.setting_none), text.getHint().toString());
        assertEquals(context.getResources().getColor(R.color.sex_none), text.getCurrentTextColor());
        UIUtils.setTextAndColorForAge(context, text, 20, null);
        assertEquals(context.getResources().getColor(R.color.sex_none), text.getCurrentTextColor());
    }
}
