package com.brilanex.heartbeat.app.view.activity;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import com.brilanex.heartbeat.app.AppRunner;
import com.brilanex.heartbeat.app.DataConfig;
import com.brilanex.heartbeat.stub.BackendStub;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start: version check and config load against the backend, then the login screen (the stored login: WelcomeActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void withoutStoredLoginTheStartEndsOnLogin() {
        BackendStub.start();
        AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
        AppRunner.waitForActivity(LoginActivity.class, 15000);
        assertNotNull(DataConfig.getInstance().getGiftInfoList());
    }
}
