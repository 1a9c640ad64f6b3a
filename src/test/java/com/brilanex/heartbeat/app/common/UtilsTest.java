package com.brilanex.heartbeat.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stored login that auto-login and logout rest on, and the IP page parsing of AppContext. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Test
    public void storedLoginIsReadBackAndLogoutRemovesIt() {
        Context context = RuntimeEnvironment.getApplication();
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
        assertTrue(Utils.getBooleanValue(context, "isSound", true));
        assertNull(Utils.getValue(context, "PWD"));
    }

    @Test
    public void textBetweenMarkers() {
        String page = "<a href=\"https://tools.ipip.net/ipdomain.php?ip=1.2.3.4\">域名</a><td>中国广东省广州市<br/>";
        assertEquals("1.2.3.4", Utils.getSubStringFromText(page, "ipdomain.php?ip=", "\">域名</a>"));
        assertEquals("广东省广州", Utils.getSubStringFromText(page, "<td>中国", "市<br/>"));
        assertNull(Utils.getSubStringFromText(page, "<td>美国", "市<br/>"));
        assertNull(Utils.getSubStringFromText(page, "<td>中国", "</table>"));
    }

    @Test
    public void mobileNumbers() {
        assertTrue(Utils.isMobileNO("13800138000"));
        assertFalse(Utils.isMobileNO("12800138000"));
        assertFalse(Utils.isMobileNO("1380013800"));
        assertFalse(Utils.isMobileNO(null));
    }
}
