/*
 * Runs a first login for a user with no profile yet. Login through `LoginActivityTest` lands on
 * `FirstLoginActivity`, whose done button stays disabled until the profile is filled. Each of
 * avatar, nickname, sex, birthday and city is set through its popup, dialog or screen. `answer`
 * replies to each outside-app request (gallery, camera, cropper): it writes a PNG to the requested
 * output and returns `RESULT_OK`, with `image` writing the file. Once done is pressed,
 * `MainActivity` opens. A second test checks the toast shown when no main user exists.
 */
package com.brilanex.heartbeat.app.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.brilanex.heartbeat.app.AppRunner;
import com.brilanex.heartbeat.app.MainActivity;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.TestUsers;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** First login of a user with no profile yet: avatar (gallery or camera, cropped, uploaded), nickname, sex, birthday, city. */
@RunWith(RobolectricTestRunner.class)
public class FirstLoginActivityTest {

    /**
     * The avatar and sex rows show their choices in a `PopupWindow`; this returns the content of
     * the most recent one.
     */
    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The photo an outside app (gallery, camera, cropper) writes into a file. */
    static File image(File file) throws Exception {
        // The parent folders are created first so the stream can open. An existing file is
        // overwritten with a 40×30 PNG.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Answers the app's next request for a result (camera, gallery or cropper) with the picture it asked for. */
    static Intent answer(Activity screen, String action, Intent data) throws Exception {
        // Takes the screen's next `startActivityForResult` request, which fails if none was made,
        // and checks that it is the expected action.
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(action, asked.getAction());
        Uri out = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (out != null && "content".equals(out.getScheme())) { // through the app's provider, into a folder that is there
            try (OutputStream to = screen.getContentResolver().openOutputStream(out)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, to);
            }
        } else if (out != null) {
            image(new File(out.getPath()));
        }
        // Delivers `RESULT_OK` with the given data to the screen, as if the outside app had
        // returned.
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, data);
        return asked;
    }

    static Object headOf(String phone) {
        // Looks the user up by phone alone, with null nickname and sex, and returns the stored
        // head path.
        return TestUsers.user(phone, null, null).get("headIconPath");
    }

    @Test
    public void firstLoginFillsTheProfileThenOpensMain() throws Exception {
        String phone = "13800080030";
        Map<String, Object> user = TestUsers.user(phone, "新人", null);
        // Granting these permissions up front lets the camera and gallery flows go ahead without a
        // runtime permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivityTest.login(LoginActivityTest.openLogin(), phone, TestUsers.PASSWORD);
        FirstLoginActivity screen = AppRunner.waitForActivity(FirstLoginActivity.class, 10000);
        // Done starts disabled, since no field is filled yet.
        assertTrue(!screen.findViewById(R.id.btn_done).isEnabled());

        screen.findViewById(R.id.rl_head).performClick();
        popup().findViewById(R.id.Layout_pick_photo).performClick();
        File picked = image(new File(screen.getCacheDir(), "picked.png"));
        // Gallery path: the pick returns a file URI, then the crop request is answered with no
        // data.
        answer(screen, Intent.ACTION_PICK, new Intent().setData(Uri.fromFile(picked)));
        answer(screen, "com.android.camera.action.CROP", null);
        // The stored head path starts empty, and the upload makes it non-empty.
        assertTrue(AppRunner.waitFor(() -> !"".equals(headOf(phone)), 5000));
        Object fromGallery = headOf(phone);

        screen.findViewById(R.id.rl_head).performClick();
        popup().findViewById(R.id.Layout_take_photo).performClick();
        Intent camera = answer(screen, MediaStore.ACTION_IMAGE_CAPTURE, null);
        // The camera must be given a `content` URI, so the photo is written through the resolver
        // branch of `answer`.
        assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        Intent crop = answer(screen, "com.android.camera.action.CROP", null);
        assertTrue((crop.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0); // the cropper reads the photo
        // Success means a new upload, not the gallery one.
        assertTrue(AppRunner.waitFor(() -> !fromGallery.equals(headOf(phone)), 5000));

        screen.findViewById(R.id.rl_nickname).performClick();
        RenameActivity rename = AppRunner.waitForActivity(RenameActivity.class, 3000);
        ((EditText) rename.findViewById(R.id.et_name)).setText("新朋友");
        rename.findViewById(R.id.txt_right).performClick();
        assertTrue(AppRunner.waitFor(rename::isFinishing, 5000));
        assertEquals("新朋友", user.get("nickName"));

        screen.findViewById(R.id.rl_sex).performClick();
        popup().findViewById(R.id.Layout_girl).performClick();
        // Choosing the girl option stores the sex as "W".
        assertTrue(AppRunner.waitFor(() -> "W".equals(user.get("sex")), 5000));
        screen.findViewById(R.id.rl_birthday).performClick();
        // The birthday and city pickers are submitted with their default selections.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_finish).performClick();
        assertTrue(AppRunner.waitFor(() -> user.get("birthday") != null, 5000));
        screen.findViewById(R.id.rl_city).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
        // The city text is read right after submit, and the stored value must equal it.
        String city = ((TextView) screen.findViewById(R.id.tv_city)).getText().toString();
        assertTrue(AppRunner.waitFor(() -> city.equals(user.get("city")), 5000));
        assertTrue(AppRunner.waitFor(() -> SystemConfig.getMainUser().getBirthday() != null // the app has the answers too
                && "W".equals(SystemConfig.getMainUser().getSex()), 5000));

        // Done becomes enabled once every field is filled, and pressing it opens `MainActivity`.
        AppRunner.waitFor(() -> screen.findViewById(R.id.btn_done).isEnabled(), 3000);
        screen.findViewById(R.id.btn_done).performClick();
        AppRunner.waitForActivity(MainActivity.class, 5000);
        assertNotEquals("", user.get("headIconPath"));
    }

    @Test
    public void withoutAMainUserTheScreenSaysNotLoggedIn() {
        // With the main user cleared, the screen only shows the not-logged-in toast.
        SystemConfig.setMainUser(null);
        AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), FirstLoginActivity.class));
        assertEquals("未登录", ShadowToast.getTextOfLatestToast());
    }
}
