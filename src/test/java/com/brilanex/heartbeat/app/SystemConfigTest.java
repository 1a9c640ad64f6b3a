package com.brilanex.heartbeat.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.brilanex.heartbeat.app.adpter.TimestampTypeAdapter;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.User;
import com.brilanex.heartbeat.app.net.AddrUtils;
import com.brilanex.heartbeat.app.net.http.HttpAction;

import java.sql.Timestamp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The logged-in user survives a restart until logout clears it; server addresses come from the setting. */
@RunWith(RobolectricTestRunner.class)
public class SystemConfigTest {
    @Test
    public void mainUserIsRestoredAfterRestartUntilLogout() {
        Context context = RuntimeEnvironment.getApplication();
        SystemConfig.init(context);
        assertNull(SystemConfig.getMainUser());

        // as LoginActivity parses the login answer
        Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        User user = gson.fromJson("{\"userId\":\"U1\",\"phoneNumber\":\"13800000000\",\"tokenId\":\"t1\","
                + "\"sex\":\"w\",\"buyCoin\":12.5,\"vipId\":2,\"vipEffectTime\":\"2024-05-06T07:08:09.123+0000\"}", User.class);
        SystemConfig.setMainUser(user);

        SystemConfig.init(context); // next start
        User restored = SystemConfig.getMainUser();
        assertEquals("13800000000", restored.getPhoneNumber());
        assertEquals("t1", restored.getTokenId());
        assertTrue(restored.isGirl());
        assertEquals(12.5, restored.getBuyCoin().doubleValue(), 0);
        assertEquals(user.getVipEffectTime(), restored.getVipEffectTime());
        assertTrue(SystemConfig.isMainUser("u1"));
        assertFalse(SystemConfig.isMainUser("U2"));

        Utils.RemoveValue(context, "UserInfo"); // BaseActivity.loginOut
        SystemConfig.init(context);
        assertNull(SystemConfig.getMainUser());
    }

    @Test
    public void serverAddressesComeFromTheSetting() {
        Context context = RuntimeEnvironment.getApplication();
        SystemConfig.init(context);
        assertEquals(context.getString(R.string.root_url) + "/cnt/userLogin",
                AddrUtils.getRootURL_IP() + HttpAction.Login.getUrl());
        assertEquals(AddrUtils.getRootURL_IP(), AddrUtils.getRootURL_Domain());
        assertEquals(context.getString(R.string.websocket_url), AddrUtils.getWebSocketURL());
    }
}
