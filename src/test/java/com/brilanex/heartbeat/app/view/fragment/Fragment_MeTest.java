/*
 * Robolectric tests for the Me tab of MainActivity, run against BackendStub. Each test seeds a
 * user through TestUsers, opens the tab with meTab and taps its entries. Each check waits for
 * SystemConfig's signed-in user to change, then compares it with the stub's record and the shown
 * text. pick works the option-picker dialogs that set call prices, and the intents the tab starts
 * are read from the activity's shadow.
 */
package com.brilanex.heartbeat.app.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import com.brilanex.heartbeat.app.AppRunner;
import com.brilanex.heartbeat.app.MainActivity;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.TestUsers;
import com.brilanex.heartbeat.app.view.activity.*;
import com.brilanex.heartbeat.stub.BackendStub;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Me tab: the user's summary, call prices and the video switch, the banner and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class Fragment_MeTest {

    public static MainActivity meTab(String phone, String nick, String sex) {
        MainActivity main = TestUsers.signIn(phone, nick, sex);
        // The re_profile view switches MainActivity to the Me tab, and the idle lets its views
        // fill in.
        main.findViewById(R.id.re_profile).performClick();
        AppRunner.idle(300);
        return main;
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Picks the given value on the latest picker dialog's first wheel and confirms. */
    static void pick(String value) {
        Dialog d = ShadowDialog.getLatestDialog();
        NumberPicker wheel = (NumberPicker) ((ViewGroup) d.findViewById(R.id.optionspicker)).getChildAt(0);
        // The wheel is set to the position of the value in its displayed list, so the value must
        // be one of the wheel's options.
        wheel.setValue(java.util.Arrays.asList(wheel.getDisplayedValues()).indexOf(value));
        d.findViewById(R.id.btnSubmit).performClick();
    }

    @Test
    public void summaryPricesAndVideoSwitch() {
        // Seeded balances and credit must appear on the tab: 120 bought, 35 earned, credit 7.
        Map<String, Object> u = TestUsers.user("13800160001", "小美", "W");
        u.put("buyCoin", 120);
        u.put("profitCoin", 35);
        u.put("credit", 7);
        MainActivity main = meTab("13800160001", "小美", "W");
        assertEquals("小美", text(main, R.id.tvname));
        assertTrue(text(main, R.id.tv_money_bug).contains("120"));
        assertTrue(text(main, R.id.tv_money_get).contains("35"));
        assertEquals("7", text(main, R.id.tv_point));

        // Prices cannot be set until the user is verified. The stub's identify call then makes
        // SystemConfig report her as verified.
        main.findViewById(R.id.tv_accpet_title).performClick();
        assertEquals("未认证主播之前无法进行此操作", ShadowToast.getTextOfLatestToast());
        BackendStub.get().identify((String) u.get("userId"), true);
        assertTrue(AppRunner.waitFor(() -> SystemConfig.getMainUser().isIden(), 5000));

        main.findViewById(R.id.tv_accpet_title).performClick();
        pick("50");
        // A picked price must reach both SystemConfig and the stub's record, and the label shows
        // it as "50心币/分钟".
        assertTrue(AppRunner.waitFor(() -> SystemConfig.getMainUser().getVideoPrice() == 50, 5000));
        assertEquals(50, u.get("videoPrice"));
        assertEquals("50心币/分钟", text(main, R.id.tv_video_price));
        main.findViewById(R.id.tv_msg_charge_title).performClick();
        pick("5");
        assertTrue(AppRunner.waitFor(() -> SystemConfig.getMainUser().getVoicePrice() == 5, 5000));
        assertEquals(5, u.get("voicePrice"));

        // The switch stores enableVideo as "I" when off and "A" when back on, in the stub and in
        // SystemConfig.
        main.findViewById(R.id.tb_accpet_hold).performClick();
        assertTrue(AppRunner.waitFor(() -> "I".equals(SystemConfig.getMainUser().getEnableVideo()), 5000));
        assertEquals("I", u.get("enableVideo"));
        assertEquals(main.getString(R.string.video_switch_off), text(main, R.id.tv_switch_infp));
        main.findViewById(R.id.tb_accpet_hold).performClick();
        assertTrue(AppRunner.waitFor(() -> "A".equals(SystemConfig.getMainUser().getEnableVideo()), 5000));
        assertEquals("A", u.get("enableVideo"));
    }

    @Test
    public void aPriceAnsweredAfterTheTabIsGoneIsStillKept() {
        TestUsers.user("13800160004", "小云", "W").put("idenState", "2");
        MainActivity main = meTab("13800160004", "小云", "W");
        main.findViewById(R.id.tv_accpet_title).performClick();
        synchronized (BackendStub.get()) { // the server answers once the screen is gone
            // Picking, finishing the activity and opening SettingActivity all happen while the
            // stub's lock is held. The price still has to reach SystemConfig after the lock is
            // released.
            pick("50");
            main.finish();
            AppRunner.start(new Intent(main, SettingActivity.class));
        }
        assertTrue(AppRunner.waitFor(() -> SystemConfig.getMainUser().getVideoPrice() == 50, 5000));
    }

    @Test
    public void entriesOpenTheirScreens() {
        MainActivity main = meTab("13800160002", "阿东", "M");
        // Earlier intents are cleared, so each read below belongs to the click just made.
        shadowOf(main).clearNextStartedActivities();
        // The two arrays pair by index, so each entry id must start the screen at the same
        // position.
        int[] ids = {R.id.view_user, R.id.view_setting, R.id.view_feedback, R.id.btn_money_bug, R.id.view_vip, R.id.view_task};
        Class<?>[] screens = {EditInfoActivity.class, SettingActivity.class, FeedbackActivity.class, PayActivity.class, VipActivity.class, TaskActivity.class};
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // A man tapping this entry gets a toast instead of a new screen.
        main.findViewById(R.id.view_girl_audit).performClick();
        assertEquals("男主播认证暂未开启", ShadowToast.getTextOfLatestToast());
        // The banner's first child holds the ad pages. There are two: the first opens VipActivity
        // and the second opens a screen whose Title extra is "欢迎来到心动".
        ViewGroup pages = (ViewGroup) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        assertTrue(AppRunner.waitFor(() -> pages.getChildCount() == 2, 3000));
        assertTrue(AppRunner.waitFor(() -> ((ImageView) pages.getChildAt(0)).getDrawable() != null, 5000)); // the ad's photo
        pages.getChildAt(0).performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        pages.getChildAt(1).performClick();
        assertEquals("欢迎来到心动", shadowOf(main).getNextStartedActivity().getStringExtra("Title"));
    }

    @Test
    public void ownProfilePageShowsOneselfWithoutAVisit() {
        MainActivity main = meTab("13800160003", "阿北", "M");
        // Opening one's own profile must not add a visit to the stub, and the profile page hides
        // its layout_ask section.
        int visits = BackendStub.get().visits.size();
        main.findViewById(R.id.view_page).performClick();
        UserInfoActivity page = AppRunner.waitForActivity(UserInfoActivity.class, 3000);
        TextView name = page.findViewById(R.id.tv_name);
        assertTrue(AppRunner.waitFor(() -> "阿北".contentEquals(name.getText()), 5000));
        assertEquals(View.GONE, page.findViewById(R.id.layout_ask).getVisibility());
        assertEquals(visits, BackendStub.get().visits.size());
    }
}
