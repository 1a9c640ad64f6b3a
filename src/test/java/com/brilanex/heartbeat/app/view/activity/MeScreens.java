package com.brilanex.heartbeat.app.view.activity;

import android.app.Activity;
import com.brilanex.heartbeat.app.AppRunner;
import com.brilanex.heartbeat.app.MainActivity;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.TestUsers;
import java.util.Map;
import java.util.function.Consumer;

/** Signs a user in (after setting its server-side state) and opens a screen from the 我的 tab, as the user does. */
final class MeScreens {
    private MeScreens() {
    }

    static <T extends Activity> T open(String phone, String sex, Consumer<Map<String, Object>> state, int entryId, Class<T> screen) {
        state.accept(TestUsers.user(phone, "用户" + phone.substring(7), sex));
        MainActivity main = TestUsers.signIn(phone, "用户" + phone.substring(7), sex);
        main.findViewById(R.id.re_profile).performClick();
        AppRunner.idle(300);
        main.findViewById(entryId).performClick();
        return AppRunner.waitForActivity(screen, 5000);
    }
}
