/*
 * Edits the signed-in user's profile from the Me tab. Each change must reach the map returned by
 * `TestUsers.user` and, where checked, `SystemConfig.getMainUser()`. `open` reaches the edit
 * screen, and `typeIntoDialog` fills the single-field number dialogs. The tests cover every field
 * saved and reloaded, the avatar via gallery and via camera with crop and upload, and the
 * refusals: an empty or over-long name, the VIP-only city row, more than five traits, and unsaved
 * tags on back.
 */
package com.brilanex.heartbeat.app.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import com.brilanex.heartbeat.app.AppRunner;
import com.brilanex.heartbeat.app.Device;
import com.brilanex.heartbeat.app.MainActivity;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.TestUsers;
import com.brilanex.heartbeat.stub.BackendStub;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Editing one's profile from the Me tab: avatar, nickname, birthday, places, body, tags; each saved by the server. */
@RunWith(RobolectricTestRunner.class)
public class EditInfoActivityTest {

    /**
     * Goes through `Fragment_MeTest.meTab`, which signs the user in on the Me tab, then taps the
     * user row and waits up to 3 s for the edit screen.
     */
    static EditInfoActivity open(String phone, String nick) {
        MainActivity main = com.brilanex.heartbeat.app.view.fragment.Fragment_MeTest.meTab(phone, nick, "M");
        main.findViewById(R.id.view_user).performClick();
        return AppRunner.waitForActivity(EditInfoActivity.class, 3000);
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The latest dialog must be an appcompat `AlertDialog`, otherwise the cast throws. Its first
     * child inside `androidx.appcompat.R.id.custom` is taken as the input box, filled, and
     * confirmed with the positive button.
     */
    static void typeIntoDialog(String value) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText et = (EditText) ((ViewGroup) d.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        et.setText(value);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void fieldsAreSavedAndTheStoredUserChanges() {
        // The assertions re-read this same map after each save, so a changed value shows that the
        // backend stored it.
        Map<String, Object> u = TestUsers.user("13800160010", "阿明", "M");
        EditInfoActivity edit = open("13800160010", "阿明");

        edit.findViewById(R.id.rl_nickname).performClick();
        RenameActivity rename = AppRunner.waitForActivity(RenameActivity.class, 3000);
        ((EditText) rename.findViewById(R.id.et_name)).setText("明明");
        rename.findViewById(R.id.txt_right).performClick();
        // The rename screen finishes only after the save succeeds, and then the new name is in the
        // stored map.
        assertTrue(AppRunner.waitFor(rename::isFinishing, 5000));
        assertEquals("明明", u.get("nickName"));

        edit.findViewById(R.id.rl_birthday).performClick();
        Dialog day = ShadowDialog.getLatestDialog();
        int[] picked = {1994, 7, 19};
        // `NumberPicker.setValue` does not notify listeners, so each of the three wheels' change
        // listeners is called directly. The reopened screen must later show these values
        // zero-padded in year-month-day order.
        for (int i = 0; i < picked.length; i++) {
            NumberPicker wheel = (NumberPicker) ((ViewGroup) day.findViewById(R.id.timepicker)).getChildAt(i);
            shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, wheel.getValue(), picked[i]);
        }
        day.findViewById(R.id.tv_finish).performClick();
        // The wait covers both the stored map and the app's own main user, since these are updated
        // separately.
        assertTrue(AppRunner.waitFor(() -> u.get("birthday") != null && SystemConfig.getMainUser().getBirthday() != null, 5000));

        edit.findViewById(R.id.rl_city).performClick();
        Dialog city = ShadowDialog.getLatestDialog();
        ((NumberPicker) ((ViewGroup) city.findViewById(R.id.optionspicker)).getChildAt(0)).setValue(1);
        city.findViewById(R.id.btnSubmit).performClick();
        assertTrue(AppRunner.waitFor(() -> u.get("city") != null, 5000));
        // The text shown on the city row must equal the stored value exactly.
        assertEquals(text(edit, R.id.iv_city), u.get("city"));
        edit.findViewById(R.id.rl_home).performClick();
        // The hometown picker is submitted with its default selection, which is enough to store a
        // non-null value.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
        assertTrue(AppRunner.waitFor(() -> u.get("hometown") != null, 5000));

        edit.findViewById(R.id.rl_weihjt).performClick();
        typeIntoDialog("62");
        // The typed "62" must be stored as the integer 62, not as a string.
        assertTrue(AppRunner.waitFor(() -> Integer.valueOf(62).equals(u.get("weight")), 5000));
        edit.findViewById(R.id.rl_height).performClick();
        typeIntoDialog("178");
        assertTrue(AppRunner.waitFor(() -> Integer.valueOf(178).equals(SystemConfig.getMainUser().getHeight()), 5000));
        assertEquals(178, u.get("height"));
        edit.findViewById(R.id.rl_height).performClick();
        // The backend's parameter error comes back as this toast, and the row still shows the
        // earlier 178 with the "cm" suffix.
        typeIntoDialog(""); // nothing typed: refused, and the height shown again
        assertTrue(AppRunner.waitFor(() -> "提示：参数错误：height".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("178cm", text(edit, R.id.tv_height));

        edit.findViewById(R.id.rl_chat_focus).performClick();
        SelectTagActivity tags = AppRunner.waitForActivity(SelectTagActivity.class, 3000);
        ViewGroup flow = tags.findViewById(R.id.id_flowlayout);
        // Tags 0 and 2 are selected. They are stored joined by a full-width comma in tag order, as
        // the assertion below expects.
        flow.getChildAt(0).performClick();
        flow.getChildAt(2).performClick();
        tags.findViewById(R.id.txt_right).performClick();
        assertTrue(AppRunner.waitFor(tags::isFinishing, 5000));
        assertEquals("看电影，美食", u.get("gambit"));

        // Reopening the screen with the same intent shows that the values come back from stored
        // state, not from the views of the first instance.
        android.app.Activity again = AppRunner.start(edit.getIntent().setClass(edit, EditInfoActivity.class));
        AppRunner.idle(200);
        assertEquals("1994-07-19", text(again, R.id.iv_birthday));
        assertEquals("明明", SystemConfig.getMainUser().getNickName());
        assertEquals("看电影，美食", SystemConfig.getMainUser().getGambit());
    }

    @Test
    public void avatarFromGalleryOrCameraIsCroppedAndUploaded() throws Exception {
        // `Device.camera()` runs before the screen opens, so the later camera path has it in
        // place.
        Map<String, Object> u = TestUsers.user("13800160011", "阿亮", "M");
        Device.camera();
        EditInfoActivity edit = open("13800160011", "阿亮");

        edit.findViewById(R.id.rl_head).performClick();
        Device.menu(R.id.Layout_pick_photo);
        // The gallery result and then the crop result are answered in the order the screen asks
        // for them.
        Device.answer(edit, Device.png("pick.png", 0xff0000));
        Device.answer(edit, Device.png("crop.png", 0x00ff00));
        // The head path starts empty. The wait ends when it is non-empty and the app's main user
        // holds the same path.
        assertTrue(AppRunner.waitFor(() -> !"".equals(u.get("headIconPath"))
                && u.get("headIconPath").equals(SystemConfig.getMainUser().getHeadIconPath()), 5000));
        String first = (String) u.get("headIconPath");
        // `BackendStub.files` is keyed by the stored path, and a non-empty byte array shows that
        // the crop was uploaded.
        assertTrue(BackendStub.get().files.get(first).length > 0);
        assertEquals(first, SystemConfig.getMainUser().getHeadIconPath());

        edit.findViewById(R.id.rl_head).performClick();
        Device.menu(R.id.Layout_take_photo);
        Device.answer(edit, Device.png("shot.png", 0x0000ff));
        // The second answer is the crop request, whose request code is asserted; the camera shot
        // is answered before it.
        assertEquals(15, Device.answer(edit, Device.png("ucrop.png", 0xffff00)).requestCode);
        // Success needs a path different from the gallery upload, again matched by the main user.
        assertTrue(AppRunner.waitFor(() -> !first.equals(u.get("headIconPath"))
                && u.get("headIconPath").equals(SystemConfig.getMainUser().getHeadIconPath()), 5000));
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyNameVipOnlyCityAndTagRules() {
        // This user starts with a stored city. Tapping the city row then shows the VIP prompt
        // instead of the picker, as asserted below.
        TestUsers.user("13800160012", "阿飞", "M").put("city", "广东.深圳");
        EditInfoActivity edit = open("13800160012", "阿飞");

        edit.findViewById(R.id.rl_nickname).performClick();
        RenameActivity rename = AppRunner.waitForActivity(RenameActivity.class, 3000);
        ((EditText) rename.findViewById(R.id.et_name)).setText("");
        // An empty name disables the confirm button.
        assertFalse(rename.findViewById(R.id.txt_right).isEnabled());
        // Both an empty name and a 16-character one leave the rename screen open, and the name
        // stays unchanged in the app and in storage.
        for (String name : new String[] {"", "名字太长名字太长名字太长名字太长"}) { // the keyboard's Done is held back as confirm is
            ((EditText) rename.findViewById(R.id.et_name)).setText(name);
            ((EditText) rename.findViewById(R.id.et_name)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
            AppRunner.idle(500);
            assertFalse(rename.isFinishing());
        }
        assertEquals("阿飞", SystemConfig.getMainUser().getNickName());
        assertEquals("阿飞", TestUsers.user("13800160012", "阿飞", "M").get("nickName"));

        edit.findViewById(R.id.rl_city).performClick();
        Dialog vip = ShadowDialog.getLatestDialog();
        assertEquals("此功能仅限VIP会员使用，是否开通VIP？", ((TextView) vip.findViewById(R.id.tv_title)).getText().toString());
        vip.findViewById(R.id.btn_ok).performClick();
        // Accepting the VIP prompt starts `PayActivity`.
        assertEquals(PayActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());

        edit.findViewById(R.id.rl_nature).performClick();
        SelectTagActivity tags = AppRunner.waitForActivity(SelectTagActivity.class, 3000);
        ViewGroup flow = tags.findViewById(R.id.id_flowlayout);
        for (int i = 0; i < 6; i++) {
            flow.getChildAt(i).performClick();
        }
        // The sixth tap is refused with the five-trait limit toast, and confirm is disabled after
        // it.
        assertEquals("最多选择5个性格", ShadowToast.getTextOfLatestToast());
        assertFalse(tags.findViewById(R.id.txt_right).isEnabled());
        tags.findViewById(R.id.img_back).performClick();
        Dialog warn = ShadowDialog.getLatestDialog();
        assertEquals(tags.getString(R.string.select_nature_save), ((TextView) warn.findViewById(R.id.tv_warn_msg)).getText().toString());
        // Cancelling the unsaved-changes warning finishes the screen without saving, so the trait
        // field stays null.
        warn.findViewById(R.id.btn_warn_cancel).performClick();
        assertTrue(tags.isFinishing());
        assertEquals(null, TestUsers.user("13800160012", "阿飞", "M").get("nature"));
    }
}
