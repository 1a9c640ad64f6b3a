package com.brilanex.heartbeat.app.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import com.brilanex.heartbeat.app.AppRunner;
import com.brilanex.heartbeat.app.DataConfig;
import com.brilanex.heartbeat.app.MainActivity;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.TestUsers;
import com.brilanex.heartbeat.stub.BackendStub;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start: version check and config load against the backend, then the login screen or, signed in, the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void withoutStoredLoginTheStartEndsOnLogin() {
        BackendStub.start();
        AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
        AppRunner.waitForActivity(LoginActivity.class, 15000);
        assertNotNull(DataConfig.getInstance().getGiftInfoList());
    }

    @Test
    public void storedLoginSignsInToMain() {
        MainActivity main = TestUsers.signIn("13800000001", "小明", "M");
        assertNotNull(main);
        assertEquals("13800000001", SystemConfig.getMainUser().getPhoneNumber());
    }
}
