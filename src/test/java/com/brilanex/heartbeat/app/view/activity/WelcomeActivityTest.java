package com.brilanex.heartbeat.app.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import com.brilanex.heartbeat.app.AppRunner;
import com.brilanex.heartbeat.app.MainActivity;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.TestUsers;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.stub.BackendStub;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The start: a newer version offers the update (download with progress, then the installer); stored logins and the "page" extra. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    static Intent start(String phone, String password, String page) {
        TestUsers.user(phone, "阿远", "M");
        Context app = RuntimeEnvironment.getApplication();
        Utils.putBooleanValue(app, "LoginState", true);
        Utils.putValue(app, "phoneNumber", phone);
        Utils.putValue(app, "PWD", password);
        return new Intent(app, WelcomeActivity.class).putExtra("page", page);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void newerVersionDownloadsTheApkAndOpensTheInstaller() throws Exception {
        BackendStub stub = BackendStub.start();
        Map<String, Object> version = (Map<String, Object>) stub.cfg.get("version");
        Object code = version.get("verCode");
        byte[] apk = new byte[50000];
        apk[7] = 7;
        synchronized (stub) {
            stub.files.put("/apk/heartbeat-99.apk", apk);
        }
        version.put("verCode", 99);
        version.put("apkUrl", RuntimeEnvironment.getApplication().getString(R.string.root_url) + "/apk/heartbeat-99.apk");
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone's storage
            AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
            assertTrue(AppRunner.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("心动 1.9.7.1", shadowOf(offer).getTitle().toString());
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent[] install = new Intent[1];
            assertTrue(AppRunner.waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000));
            assertEquals(Intent.ACTION_VIEW, install[0].getAction());
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            assertArrayEquals(apk, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "updateSelf").toPath()));
        } finally {
            version.put("verCode", code);
            version.put("apkUrl", "");
        }
    }

    @Test
    public void storedLoginOpensThePageOfTheExtra() {
        AppRunner.start(start("13800080070", TestUsers.PASSWORD_DIGEST, "chat"));
        assertEquals("chat", AppRunner.waitForActivity(MainActivity.class, 15000).getIntent().getStringExtra("page"));
        AppRunner.start(start("13800080070", TestUsers.PASSWORD_DIGEST, "bill"));
        AppRunner.waitForActivity(BillActivity.class, 15000);
    }

    @Test
    public void storedQqThenWeChatLoginSignsInToMain() {
        Context app = RuntimeEnvironment.getApplication();
        TestUsers.user("13800080072", "阿秋", "W").put("qqOpenid", "QQ-OPEN-72");
        Utils.putValue(app, "QQToken", "qq-token");
        Utils.putValue(app, "QQOpenId", "QQ-OPEN-72");
        AppRunner.start(start("13800080070", "", null));
        AppRunner.waitForActivity(MainActivity.class, 15000);
        assertEquals("13800080072", SystemConfig.getMainUser().getPhoneNumber());

        TestUsers.user("13800080073", "阿微", "W").put("wxOpenid", "WX-OPEN-73");
        Utils.putValue(app, "QQOpenId", "");
        Utils.putValue(app, "WXOpenId", "WX-OPEN-73");
        Utils.putValue(app, "WXRefreshToken", "wx-refresh");
        AppRunner.start(start("13800080070", "", null));
        AppRunner.waitForActivity(MainActivity.class, 15000);
        assertEquals("13800080073", SystemConfig.getMainUser().getPhoneNumber());
    }

    @Test
    public void storedLoginTheServerRefusesEndsOnLogin() {
        AppRunner.start(start("13800080071", "0123456789abcdef0123456789abcdef", null));
        AppRunner.waitForActivity(LoginActivity.class, 15000);
    }
}
