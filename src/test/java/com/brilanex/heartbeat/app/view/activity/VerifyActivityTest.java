/*
 * Robolectric tests of a woman's identity check screen, reached from the Me tab of a user signed
 * in as "W". Device stubs the camera, the media store and the photo-source menu, so each photo
 * slot can be filled with a generated PNG. Before anything is sent, the screen validates the
 * WeChat id, the presence of an approved album photo, and each picture. A successful send updates
 * the BackendStub user record, and the review result later comes back as a socket push.
 */
package com.brilanex.heartbeat.app.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import com.brilanex.heartbeat.app.AppRunner;
import com.brilanex.heartbeat.app.Device;
import com.brilanex.heartbeat.app.MainActivity;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.TestUsers;
import com.brilanex.heartbeat.stub.BackendStub;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A woman's identity check: selfie and ID card photos with her WeChat id, sent for review; the result comes by socket. */
@RunWith(RobolectricTestRunner.class)
public class VerifyActivityTest {

    /**
     * Signs in through the Me tab and taps the identity entry; the check screen must open within 3
     * seconds.
     */
    static VerifyActivity open(String phone, String nick) {
        MainActivity main = com.brilanex.heartbeat.app.view.fragment.Fragment_MeTest.meTab(phone, nick, "W");
        main.findViewById(R.id.view_girl_audit).performClick();
        return AppRunner.waitForActivity(VerifyActivity.class, 3000);
    }

    /**
     * Adds one approved photo (status 1) to the user's album list, which the check screen requires
     * before it will send. The photos value is stored as an Object, hence the unchecked cast. The
     * list must be mutable, because add is called on it.
     */
    @SuppressWarnings("unchecked")
    static void withAlbumPhoto(Map<String, Object> u) {
        Map<String, Object> p = new HashMap<>();
        p.put("path", "/upload/cover.jpg");
        p.put("status", 1);
        ((List<Map<String, Object>>) u.get("photos")).add(p);
    }

    @Test
    public void photosAreSentAndTheResultArrivesBySocket() throws Exception {
        Map<String, Object> u = TestUsers.user("13800160030", "小琳", "W");
        withAlbumPhoto(u);
        // Both the camera and the media store must be stubbed before the screen opens, because one
        // slot is filled from the camera and another from the album.
        Device.camera();
        Device.mediaStore();
        VerifyActivity v = open("13800160030", "小琳");
        ((EditText) v.findViewById(R.id.et_usertel)).setText("lin_wx");

        // Fills three slots in turn: the selfie straight from the camera button, the ID card front
        // from the album, and the back from the camera option of the same menu. Each slot gets its
        // own solid colour.
        v.findViewById(R.id.btn_take_photo).performClick();
        Device.answer(v, Device.png("self.png", 0xffccaa));
        v.findViewById(R.id.head_img_iv).performClick();
        Device.menu(R.id.Layout_pick_photo);
        Device.answer(v, Device.png("front.png", 0xaaaaaa));
        v.findViewById(R.id.self_iv).performClick();
        Device.menu(R.id.Layout_take_photo);
        Device.answer(v, Device.png("back.png", 0x555555));
        // Lets the picked pictures finish processing before sending, so that all three are
        // uploaded.
        AppRunner.idle(1500);

        v.findViewById(R.id.btn_send).performClick();
        // After a send, the server record holds state "1", all three identity photos and the
        // entered WeChat id, and the button reads as under review.
        assertTrue(AppRunner.waitFor(() -> "1".equals(u.get("idenState")), 8000));
        assertEquals(3, ((List<?>) u.get("identityPhotos")).size());
        assertEquals("lin_wx", u.get("wechatId"));
        Button send = v.findViewById(R.id.btn_send);
        assertTrue(AppRunner.waitFor(() -> "审核中".contentEquals(send.getText()), 3000));

        // The server approves the review and pushes the result; the button then reads as complete,
        // and the signed-in user now reports isIden.
        BackendStub.get().identify((String) u.get("userId"), true);
        assertTrue(AppRunner.waitFor(() -> "认证完成".contentEquals(send.getText()), 5000));
        assertTrue(SystemConfig.getMainUser().isIden());
    }

    @Test
    public void wechatAlbumPhotoAndEachPictureAreRequired() {
        Map<String, Object> u = TestUsers.user("13800160031", "小珊", "W");
        VerifyActivity v = open("13800160031", "小珊");
        EditText wechat = v.findViewById(R.id.et_usertel);
        // Checks run in order: a two-letter WeChat id is rejected first, then a missing album
        // photo, then a missing selfie.
        wechat.setText("ab");
        v.findViewById(R.id.btn_send).performClick();
        assertEquals("必须输入有效的微信号", ShadowToast.getTextOfLatestToast());

        wechat.setText("shan_wx");
        v.findViewById(R.id.btn_send).performClick();
        Dialog need = ShadowDialog.getLatestDialog();
        assertEquals("至少需要在相册里上传一张照片，这张照片会作为封面展现给其他会员",
                ((TextView) need.findViewById(R.id.tv_title)).getText().toString());
        // Confirming the dialog sends the user to the album screen, so a cover photo can be added.
        need.findViewById(R.id.btn_ok).performClick();
        assertEquals(MyPhotoActivity.class.getName(), shadowOf(v).getNextStartedActivity().getComponent().getClassName());

        withAlbumPhoto(u);
        // The screen is opened again after the album photo is added, so that its check sees the
        // new photo.
        v = open("13800160031", "小珊");
        ((EditText) v.findViewById(R.id.et_usertel)).setText("shan_wx");
        v.findViewById(R.id.btn_send).performClick();
        assertEquals("请上传自拍照", ShadowToast.getTextOfLatestToast());
        // None of the failed attempts reached the server, so the review state is still "0".
        assertEquals("0", u.get("idenState"));
    }

    /** An album app that hands back the picked file without saying its type: the ID card front is still taken. */
    @Test
    public void aPickedFileWithoutATypeIsTaken() throws Exception {
        TestUsers.user("13800160032", "小雯", "W");
        Device.camera();
        VerifyActivity v = open("13800160032", "小雯");
        v.findViewById(R.id.head_img_iv).performClick();
        Device.menu(R.id.Layout_pick_photo);
        // The album intent is answered by hand with a file Uri and no MIME type. A compressed copy
        // appearing in the cache folder shows that the picture was accepted.
        android.content.Intent pick = shadowOf(v).getNextStartedActivityForResult().intent;
        shadowOf(v).receiveResult(pick, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(Device.png("front-untyped.png", 0xaaaaaa))));
        java.io.File compressed = new java.io.File(v.getCacheDir(), "luban_disk_cache");
        assertTrue(AppRunner.waitFor(() -> compressed.list() != null && compressed.list().length > 0, 5000));
    }
}
