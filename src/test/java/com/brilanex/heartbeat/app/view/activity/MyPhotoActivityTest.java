/*
 * Drives the album screen. Device answers the menu, gallery, camera and crop intents with
 * generated PNG files. Results are read from three places: the grid adapter, the server-side user
 * map from TestUsers and SystemConfig's main user. The first test runs adding, review, cover
 * change and deletion in one order, because each step works on the photos the step before left.
 * The other two tests start MyPhotoActivity directly after signIn: one with five passed photos
 * preloaded, and one with the camera rationale flag set.
 */
package com.brilanex.heartbeat.app.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.brilanex.heartbeat.app.AppRunner;
import com.brilanex.heartbeat.app.Device;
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

/** One's album: photos added by gallery or camera (cropped, watermarked, uploaded), reviewed, set as cover, deleted. */
@RunWith(RobolectricTestRunner.class)
public class MyPhotoActivityTest {

    /**
     * Builds a new view for each call, so the cell reflects the adapter's current data. Clicks go
     * to its image child.
     */
    static View cell(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.image);
    }

    /**
     * Gives the account's photo list itself, so the test can read what the server holds and can
     * seed photos before sign-in.
     */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> photos(Map<String, Object> u) {
        return (List<Map<String, Object>>) u.get("photos");
    }

    @Test
    public void photosAreAddedReviewedSetAsCoverAndDeleted() throws Exception {
        Map<String, Object> u = TestUsers.user("13800160020", "小云", "W");
        Device.camera();
        EditInfoActivity edit = EditInfoActivityTest.open("13800160020", "小云");
        RecyclerView strip = edit.findViewById(R.id.rv_photos);
        // The first item of the editor's photo strip opens the album.
        strip.getChildAt(0).findViewById(R.id.image).performClick();
        MyPhotoActivity album = AppRunner.waitForActivity(MyPhotoActivity.class, 3000);
        GridView grid = album.findViewById(R.id.myphoto_grid_img);

        // On an empty album the only cell, position 0, is the add cell. After one photo the count
        // is 2 and the add cell is at 1. After two photos the count is 3.
        cell(grid, 0).performClick();
        Device.menu(R.id.Layout_pick_photo);
        // The first answer is the picked image and the second is the crop result. The crop
        // request's code must be 12.
        Device.answer(album, Device.png("album.png", 0x336699));
        assertEquals(12, Device.answer(album, Device.png("album-crop.png", 0x336699)).requestCode);
        assertTrue(AppRunner.waitFor(() -> grid.getAdapter().getCount() == 2, 8000));
        cell(grid, 1).performClick();
        Device.menu(R.id.Layout_take_photo);
        Device.answer(album, Device.png("shot.png", 0x993366));
        Device.answer(album, Device.png("shot-crop.png", 0x993366));
        assertTrue(AppRunner.waitFor(() -> grid.getAdapter().getCount() == 3, 8000));
        // The server keeps photos in the order they were added: the gallery photo first, the
        // camera photo second.
        String first = (String) photos(u).get(0).get("path"), second = (String) photos(u).get(1).get("path");
        // BackendStub files holds the bytes stored under the first photo's path. Before review,
        // the client-side status of the first photo is 0.
        byte[] uploaded = BackendStub.get().files.get(first);
        assertTrue(uploaded.length > 0);
        assertEquals(0, SystemConfig.getMainUser().getPhotos().get(0).getStatus());

        // Passing the first photo with status 1 must reach the client within 5 s. The second
        // photo, still at 0, keeps its in-review label at position 1.
        BackendStub.get().reviewPhoto((String) u.get("userId"), first, 1);
        assertTrue(AppRunner.waitFor(() -> SystemConfig.getMainUser().getPhotos().get(0).getStatus() == 1, 5000));
        TextView inReview = grid.getAdapter().getView(1, null, grid).findViewById(R.id.grid_item_inreview);
        assertEquals(View.VISIBLE, inReview.getVisibility());

        // Tapping a photo opens an appcompat dialog whose neutral button makes that photo the
        // cover. roomPhotoPath must change in SystemConfig and on the server.
        cell(grid, 1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(AppRunner.waitFor(() -> second.equals(SystemConfig.getMainUser().getRoomPhotoPath()), 5000));
        assertEquals(second, u.get("roomPhotoPath"));

        // The positive button deletes the first photo. The count drops to 2, one photo plus the
        // add cell, and the cover moves to position 0 with its select mask visible.
        cell(grid, 0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRunner.waitFor(() -> grid.getAdapter().getCount() == 2, 5000));
        assertEquals(second, photos(u).get(0).get("path"));
        assertEquals(View.VISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.select_mask).getVisibility()); // the cover moved up
        // With one photo left, tapping it shows a framework AlertDialog that refuses the delete
        // because one cover photo must remain.
        cell(grid, 0).performClick();
        android.app.AlertDialog last = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("无法删除，相册中至少保留一张图片作为封面", org.robolectric.Shadows.shadowOf(last).getMessage().toString());
    }

    @Test
    public void aFullAlbumOffersNoAddCell() {
        Map<String, Object> u = TestUsers.user("13800160021", "小雨", "W");
        // Swaps the account's photos for five passed ones before sign-in, so the client loads
        // them.
        photos(u).clear();
        for (int i = 0; i < 5; i++) {
            Map<String, Object> p = new HashMap<>();
            p.put("path", "/upload/full" + i + ".jpg");
            p.put("status", 1);
            photos(u).add(p);
        }
        TestUsers.signIn("13800160021", "小雨", "W");
        MyPhotoActivity album = (MyPhotoActivity) AppRunner.start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MyPhotoActivity.class));
        GridView grid = album.findViewById(R.id.myphoto_grid_img);
        // Five photos fill the album: there are five cells and no add cell, and the title reads
        // 5/5.
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals("我的相册（5/5）", ((TextView) album.findViewById(R.id.txt_title)).getText().toString());
    }

    /** Camera refused once: a second tap on take photo shows why and asks again. */
    @Test
    public void theCameraIsAskedForAgainAfterARefusal() {
        TestUsers.user("13800160022", "小雪", "W");
        TestUsers.signIn("13800160022", "小雪", "W");
        MyPhotoActivity album = (MyPhotoActivity) AppRunner.start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MyPhotoActivity.class));
        // With the rationale flag set, the take-photo entry must show the permission toast and
        // request CAMERA again.
        org.robolectric.Shadows.shadowOf(album.getPackageManager()).setShouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA, true);
        GridView grid = album.findViewById(R.id.myphoto_grid_img);
        cell(grid, 0).performClick();
        Device.menu(R.id.Layout_take_photo);
        assertEquals("请开通相机和文件读写权限，否则无法正常使用本应用！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(android.Manifest.permission.CAMERA, org.robolectric.Shadows.shadowOf(album).getLastRequestedPermission().requestedPermissions[0]);
    }
}
