/*
 * Robolectric tests drive WelcomeActivity against BackendStub, whose shared "version" config map
 * decides whether an update is offered and where its APK is downloaded from. The update tests
 * raise verCode to 99 and wait for the offer dialog. They then follow the accept, refuse, cancel,
 * failure or permission path to either an ACTION_VIEW installer intent or LoginActivity.
 * startWithUpdate records the server's own verCode once in the static serverVerCode, and the
 * @After method writes it back with an empty apkUrl so later tests see no update. The login tests
 * seed shared preferences through start or Utils before launching, then check which screen
 * WelcomeActivity hands off to.
 */
package com.brilanex.heartbeat.app.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import com.brilanex.heartbeat.app.AppRunner;
import com.brilanex.heartbeat.app.MainActivity;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.TestUsers;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.stub.BackendStub;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** The start: a newer version offers the update (download with progress, then the installer); stored logins and the "page" extra. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * Creates the test user and stores LoginState, phone number and password under the keys the
     * launch reads, so WelcomeActivity takes the stored-login path. The intent is only built here,
     * not started, and page may be null.
     */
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
        // cfg is one map shared by every test, so the original verCode is read first and restored
        // in finally whatever happens.
        BackendStub stub = BackendStub.start();
        Map<String, Object> version = (Map<String, Object>) stub.cfg.get("version");
        Object code = version.get("verCode");
        // A 50000-byte body with one nonzero byte, so the byte-for-byte check at the end fails if
        // the saved file is truncated or just zeros.
        byte[] apk = new byte[50000];
        apk[7] = 7;
        // The put is made while holding the stub's monitor, the same way
        // failedDownloadOpensNoInstaller does it.
        synchronized (stub) {
            stub.files.put("/apk/heartbeat-99.apk", apk);
        }
        // The test expects verCode 99 to make the launch check offer an update. apkUrl is built
        // from root_url so the download comes from the same server that holds the bytes above.
        version.put("verCode", 99);
        version.put("apkUrl", RuntimeEnvironment.getApplication().getString(R.string.root_url) + "/apk/heartbeat-99.apk");
        try {
            // Granting storage up front means no permission request comes first. Mounted storage
            // lets the accepted download get as far as writing its file.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone's storage
            AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
            // assertTrue fails the test if the dialog hasn't appeared when the 10000 ms wait ends.
            assertTrue(AppRunner.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            // offered() recognises the offer dialog by this same title.
            assertEquals("心动 1.9.7.1", shadowOf(offer).getTitle().toString());
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent[] install = new Intent[1];
            // getNextStartedActivity dequeues the intent it returns, so the one-element array
            // keeps the intent from the call that found it non-null.
            assertTrue(AppRunner.waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000));
            assertEquals(Intent.ACTION_VIEW, install[0].getAction());
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            // The download must land in the cache file updateSelf with exactly the served bytes.
            assertArrayEquals(apk, Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getCacheDir(), "updateSelf").toPath()));
        } finally {
            // The config is put back even when an assertion fails, with apkUrl emptied just as
            // serverBackToItsVersion does.
            version.put("verCode", code);
            version.put("apkUrl", "");
        }
    }

    /**
     * Static, so it outlives one test. Once set, it keeps the first value seen, and later
     * startWithUpdate calls never replace it with 99.
     */
    static Object serverVerCode; // the stand-in's own version, put back after each test

    /** The server offers version 99 at apkUrl; the app starts and asks for the storage permission or offers it. */
    @SuppressWarnings("unchecked")
    static WelcomeActivity startWithUpdate(String apkUrl) {
        Map<String, Object> version = (Map<String, Object>) BackendStub.start().cfg.get("version");
        // The conditional keeps the first recorded code. In
        // updateRefusedOrItsDownloadCancelledGoesOnToLogin, offer runs twice, and the second read
        // would see 99 and lose the real value.
        serverVerCode = serverVerCode != null ? serverVerCode : version.get("verCode");
        version.put("verCode", 99);
        version.put("apkUrl", apkUrl);
        // Returns once the activity is started. The version check and any permission request come
        // later, so callers poll for the offer or the request.
        return (WelcomeActivity) AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
    }

    /**
     * Grants storage permission before the launch so the offer appears without a request. Waits up
     * to 10000 ms, then returns the dialog.
     */
    static AlertDialog offer(String apkUrl) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        startWithUpdate(apkUrl);
        assertTrue(AppRunner.waitFor(WelcomeActivityTest::offered, 10000));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * The dialog must be showing and carry the offer title, so an offer dismissed earlier in the
     * same test doesn't count as a new one.
     */
    static boolean offered() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() && "心动 1.9.7.1".equals(String.valueOf(shadowOf(d).getTitle()));
    }

    static boolean toastStarts(String text) {
        // String.valueOf turns a missing toast into "null", so startsWith just fails and polling
        // goes on instead of throwing.
        return AppRunner.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(text), 10000);
    }

    @After
    @SuppressWarnings("unchecked")
    public void serverBackToItsVersion() {
        // Nothing is restored until some startWithUpdate call has recorded a value.
        if (serverVerCode != null) {
            ((Map<String, Object>) BackendStub.get().cfg.get("version")).put("verCode", serverVerCode);
            ((Map<String, Object>) BackendStub.get().cfg.get("version")).put("apkUrl", "");
        }
    }

    @Test
    public void updateRefusedOrItsDownloadCancelledGoesOnToLogin() throws Exception {
        // No download starts here because the negative button is pressed, so the flow must go
        // straight on to LoginActivity.
        String apk = RuntimeEnvironment.getApplication().getString(R.string.root_url) + "/apk/none.apk";
        offer(apk).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.waitForActivity(LoginActivity.class, 15000);

        // The OS accepts a connection on this loopback socket, but nothing reads it, so the
        // download stalls with the progress dialog up long enough to cancel it.
        ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()); // answers nothing until closed
        offer("http://127.0.0.1:" + slow.getLocalPort() + "/heartbeat-99.apk").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The test takes the wake lock's appearance as the sign that the download is under way.
        assertTrue(AppRunner.waitFor(() -> ShadowPowerManager.getLatestWakeLock() != null, 5000));
        ShadowDialog.getLatestDialog().cancel(); // the progress dialog
        // After the socket closes, the cancelled download must release its wake lock and the flow
        // must still reach LoginActivity.
        slow.close();
        assertTrue(AppRunner.waitFor(() -> !ShadowPowerManager.getLatestWakeLock().isHeld(), 10000));
        AppRunner.waitForActivity(LoginActivity.class, 15000);
    }

    @Test
    public void failedDownloadOpensNoInstaller() {
        // BackendStub.start() makes sure the server is running, and the files put is made under
        // its monitor.
        synchronized (BackendStub.start()) {
            BackendStub.get().files.put("/apk/heartbeat-99.apk", new byte[50000]);
        }
        // With storage unmounted, accepting the offer must end in the SD-card toast rather than
        // the installer.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        offer(RuntimeEnvironment.getApplication().getString(R.string.root_url) + "/apk/heartbeat-99.apk")
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(toastStarts("您未打开SD卡权限sd卡未挂载"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The second download targets loopback port 1 with storage mounted again. The test expects
        // a failure whose toast ends with the download message instead.
        offer("http://127.0.0.1:1/heartbeat-99.apk").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(toastStarts("您未打开SD卡权限download"));
        // Dequeues every started intent and checks that none is the ACTION_VIEW installer.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_VIEW, i.getAction()); // no installer
        }
    }

    @Test
    public void storagePermissionGrantedInSettingsBringsTheOfferBack() {
        // Storage permission isn't granted here, so the activity asks for it before any offer
        // appears.
        WelcomeActivity welcome = startWithUpdate("");
        assertTrue(AppRunner.waitFor(() -> shadowOf(welcome).getLastRequestedPermission() != null, 10000));
        // The denial is passed to the callback directly, since the requested permission gets no
        // answer otherwise. The dialog that follows has a neutral button that leads to settings.
        welcome.onRequestPermissionsResult(3, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowActivity.IntentForResult[] settings = new ShadowActivity.IntentForResult[1];
        // Polls until the started-for-result intent is the app-details settings screen, skipping
        // any other intents dequeued on the way.
        assertTrue(AppRunner.waitFor(() -> (settings[0] = shadowOf(welcome).getNextStartedActivityForResult()) != null
                && Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings[0].intent.getAction()), 5000));
        // The permission is granted before the settings result arrives. The result code is
        // CANCELED, so the activity has to recheck the permission itself to show the offer again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(welcome).receiveResult(settings[0].intent, Activity.RESULT_CANCELED, null);
        assertTrue(AppRunner.waitFor(WelcomeActivityTest::offered, 5000));
    }

    @Test
    public void versionAnswerWithoutItsInfoStillGoesOnToLogin() {
        // Without "version" in cfg, the version answer carries no version info. The removed value
        // is put back in finally.
        Object version = BackendStub.start().cfg.remove("version");
        try {
            AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
            AppRunner.waitForActivity(LoginActivity.class, 15000);
        } finally {
            BackendStub.get().cfg.put("version", version);
        }
    }

    @Test
    public void storedLoginOpensThePageOfTheExtra() {
        // A stored login with page "chat" lands on MainActivity with that extra. With "bill" it
        // goes on to BillActivity.
        AppRunner.start(start("13800080070", TestUsers.PASSWORD_DIGEST, "chat"));
        assertEquals("chat", AppRunner.waitForActivity(MainActivity.class, 15000).getIntent().getStringExtra("page"));
        AppRunner.start(start("13800080070", TestUsers.PASSWORD_DIGEST, "bill"));
        AppRunner.waitForActivity(BillActivity.class, 15000);
    }

    @Test
    public void storedQqThenWeChatLoginSignsInToMain() {
        Context app = RuntimeEnvironment.getApplication();
        // The QQ-linked user is looked up by qqOpenid. Although the stored phone is 13800080070
        // with an empty password, the main user must end up as 13800080072.
        TestUsers.user("13800080072", "阿秋", "W").put("qqOpenid", "QQ-OPEN-72");
        Utils.putValue(app, "QQToken", "qq-token");
        Utils.putValue(app, "QQOpenId", "QQ-OPEN-72");
        AppRunner.start(start("13800080070", "", null));
        AppRunner.waitForActivity(MainActivity.class, 15000);
        assertEquals("13800080072", SystemConfig.getMainUser().getPhoneNumber());

        TestUsers.user("13800080073", "阿微", "W").put("wxOpenid", "WX-OPEN-73");
        // Clearing QQOpenId makes the next launch use the stored WeChat openid and refresh token,
        // signing in 13800080073.
        Utils.putValue(app, "QQOpenId", "");
        Utils.putValue(app, "WXOpenId", "WX-OPEN-73");
        Utils.putValue(app, "WXRefreshToken", "wx-refresh");
        AppRunner.start(start("13800080070", "", null));
        AppRunner.waitForActivity(MainActivity.class, 15000);
        assertEquals("13800080073", SystemConfig.getMainUser().getPhoneNumber());
    }

    @Test
    public void storedLoginTheServerRefusesEndsOnLogin() {
        // The server refuses this stored password, so the launch ends on LoginActivity instead of
        // MainActivity.
        AppRunner.start(start("13800080071", "0123456789abcdef0123456789abcdef", null));
        AppRunner.waitForActivity(LoginActivity.class, 15000);
    }
}
