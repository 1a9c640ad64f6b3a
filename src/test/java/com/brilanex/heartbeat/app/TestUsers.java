package com.brilanex.heartbeat.app;

import com.brilanex.heartbeat.app.common.DES;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.view.activity.WelcomeActivity;
import com.brilanex.heartbeat.stub.BackendStub;
import android.content.Context;
import android.content.Intent;
import java.util.Map;
import org.robolectric.RuntimeEnvironment;

/** Users of the backend stand-in, and the app signed in as one of them through its own start. */
public final class TestUsers {
    public static final String PASSWORD = "123456";
    public static final String PASSWORD_DIGEST = DES.md5Pwd(PASSWORD);

    private TestUsers() {
    }

    /** The stand-in's user with this phone, made if missing (password PASSWORD). */
    public static Map<String, Object> user(String phone, String nickName, String sex) {
        BackendStub stub = BackendStub.start();
        Map<String, Object> user = stub.userByPhone(phone);
        return user != null ? user : stub.addUser(phone, PASSWORD_DIGEST, nickName, sex);
    }

    /**
     * Starts the app with the login a phone login leaves stored (WelcomeActivity's auto-login), and returns
     * the MainActivity it opens once signed in and connected.
     */
    public static MainActivity signIn(String phone, String nickName, String sex) {
        user(phone, nickName, sex);
        Context context = RuntimeEnvironment.getApplication();
        Utils.putBooleanValue(context, "LoginState", true);
        Utils.putValue(context, "phoneNumber", phone);
        Utils.putValue(context, "PWD", PASSWORD_DIGEST);
        AppRunner.start(new Intent(context, WelcomeActivity.class));
        return AppRunner.waitForActivity(MainActivity.class, 15000);
    }
}
