/*
 * Tests ShareActivity, which publishes a moment, reached from the moments tab or started directly.
 * pick taps the grid's add cell, lets PhotoPickerActivity open the system picker, answers it with
 * a ClipData of PNG files, and hands the picker's result back to the share screen. The tests check
 * the location label without a fix, the character counter, and removing photos by long click. They
 * check the posted text, position and compressed photos in BackendStub, the new row in the moments
 * list, and the text refusals. They also cover the nine-photo limit, that a reused cell loses its
 * review marks, and a location failed by the network.
 */
package com.brilanex.heartbeat.app.view.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.GridView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.brilanex.heartbeat.app.AppRunner;
import com.brilanex.heartbeat.app.MainActivity;
import com.brilanex.heartbeat.app.Moments;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.TestUsers;
import com.brilanex.heartbeat.stub.BackendStub;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import me.iwf.photopicker.PhotoPickerActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Publishing a moment: text, photos picked and compressed, the location that finds no fix, and the text rules. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Test
    public void publishesTextAndPhotosAndTheListShowsIt() throws Exception {
        TestUsers.user("13800100101", "发布者", "W").put("idenState", "2");
        MainActivity main = TestUsers.signIn("13800100101", "发布者", "W");
        View tab = Moments.momentsTab(main);
        tab.findViewById(R.id.txt_right).performClick();
        // The tab starts the share screen for a result. The test starts it itself from that intent
        // so it can feed the result back to main later.
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        ShareActivity share = (ShareActivity) AppRunner.start(open.intent);
        AppRunner.idle(200);
        // With no fix after 200 ms the label shows the failure text.
        assertEquals("定位失败", ((TextView) share.findViewById(R.id.txt_location)).getText().toString());

        ((EditText) share.findViewById(R.id.et_usertel)).setText("  今天去海边了  ");
        // The counter counts the trimmed text: six characters out of 120.
        assertEquals("6/120个字内", ((TextView) share.findViewById(R.id.tv_chat_nub)).getText().toString());
        GridView grid = share.findViewById(R.id.grid_img);
        // Three images, one large at 2600×1300, so the upload goes through compression.
        pick(share, grid, Moments.png("sea1", 2600, 1300), Moments.png("sea2", 30, 40), Moments.png("sea3", 40, 30));
        // Three photos plus the add cell make four cells.
        AppRunner.waitFor(() -> grid.getAdapter().getCount() == 4, 8000);
        grid.getAdapter().getView(3, null, grid).findViewById(R.id.image).performLongClick(); // the add cell: nothing goes
        assertEquals(4, grid.getAdapter().getCount());
        // Cell 1 holds the second photo; after its removal neither remaining photo cell may hold
        // it.
        Object dropped = grid.getAdapter().getItem(1); // the photo in cell 1
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.image).performLongClick();
        // Two photos plus the add cell.
        assertEquals(3, grid.getAdapter().getCount());
        assertFalse(dropped.equals(grid.getAdapter().getItem(0)) || dropped.equals(grid.getAdapter().getItem(1)));

        share.findViewById(R.id.txt_right).performClick();
        // Publishing finishes the screen once it is done, so the test waits for that before
        // reading the stub.
        AppRunner.waitFor(share::isFinishing, 8000);
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        Map<?, ?> posted = BackendStub.get().circles.get(0);
        assertEquals("今天去海边了", posted.get("msg"));
        // Without a fix, no position is posted.
        assertNull(posted.get("position"));
        List<?> photos = (List<?>) posted.get("photoList");
        // Only the two photos left after the removal are posted.
        assertEquals(2, photos.size());
        byte[] big = BackendStub.get().files.get(((Map<?, ?>) photos.get(0)).get("path"));
        // The first uploaded file must start with 0xFF 0xD8, the JPEG start marker, although a PNG
        // was picked.
        assertTrue("compressed to JPEG", big[0] == (byte) 0xFF && big[1] == (byte) 0xD8);

        // Feeds RESULT_OK back to main, as the system would after the share screen finishes; the
        // test then expects the latest list to show the post.
        shadowOf(main).receiveResult(open.intent, Activity.RESULT_OK, null);
        ViewPager pager = tab.findViewById(R.id.view_pager);
        // instantiateItem returns the fragment already in place at position 0, the latest list.
        Fragment page = (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, 0);
        ListView latest = ((PullToRefreshListView) page.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Unwraps the header adapter so that index 0 is the first post, not a header.
        ListAdapter rows = ((HeaderViewListAdapter) latest.getAdapter()).getWrappedAdapter();
        AppRunner.waitFor(() -> rows.getCount() > 0 && "今天去海边了".equals(
                ((TextView) rows.getView(0, null, latest).findViewById(R.id.txt_msg)).getText().toString()), 5000);
        View first = rows.getView(0, null, latest);
        assertEquals("今天去海边了", ((TextView) first.findViewById(R.id.txt_msg)).getText().toString());
        // The row's own photo grid must hold the two photos.
        assertEquals(2, ((GridView) first.findViewById(R.id.gridview)).getAdapter().getCount());
    }

    @Test
    public void textWithEmojiEmptyOrTooLongIsRefused() {
        TestUsers.signIn("13800100102", "写字的", "W");
        ShareActivity share = (ShareActivity) AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class));
        EditText text = share.findViewById(R.id.et_usertel);
        // Each pair is an input and its expected toast: an emoji, blank text, and 121 characters,
        // one over the 120 limit.
        String[][] cases = {{"开心😀", "内容不支持表情或特殊符号"}, {"   ", "内容为空，或超出限制长度"},
                {"长".repeat(121), "内容为空，或超出限制长度"}};
        for (String[] c : cases) {
            text.setText(c[0]);
            share.findViewById(R.id.txt_right).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // No refusal may finish the screen.
        assertFalse(share.isFinishing());
    }

    @Test
    public void atMostNinePhotosAndNoAddCellWhenFull() throws Exception {
        TestUsers.signIn("13800100103", "九张图", "W");
        ShareActivity share = (ShareActivity) AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class));
        GridView grid = share.findViewById(R.id.grid_img);
        // Ten files, one more than the grid accepts.
        File[] ten = new File[10];
        for (int i = 0; i < 10; i++) {
            // Different widths give each file distinct content.
            ten[i] = Moments.png("nine" + i, 10 + i, 10);
        }
        pick(share, grid, ten);
        // When full, the ninth cell holds a photo instead of the add cell, so item 8 is non-null;
        // the add cell's item is null.
        AppRunner.waitFor(() -> grid.getAdapter().getCount() == 9 && grid.getAdapter().getItem(8) != null, 8000);
        assertEquals(9, grid.getAdapter().getCount());
        assertNotNull(grid.getAdapter().getItem(0));
    }

    @Test
    public void theAddCellKeepsNoReviewLabelOrTintOfTheCellItReuses() throws Exception {
        // Gives the stub user one photo with status 0 before sign-in.
        TestUsers.user("13800100104", "待审核", "W").put("photos", new ArrayList<>(List.of(Map.of("path", "/static/p.jpg", "status", 0))));
        TestUsers.signIn("13800100104", "待审核", "W");
        ShareActivity share = (ShareActivity) AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class));
        GridView grid = share.findViewById(R.id.grid_img);
        pick(share, grid, Moments.png("rev1", 10, 10), Moments.png("rev2", 12, 10));
        // Two picks plus the add cell.
        assertTrue(AppRunner.waitFor(() -> grid.getAdapter().getCount() == 3, 8000));
        View cell = grid.getAdapter().getView(0, null, grid); // labelled and tinted for the photo in review
        // Long-clicking cell 0 removes a photo, so position 1 becomes the add cell.
        cell.findViewById(R.id.image).performLongClick();
        View add = grid.getAdapter().getView(1, cell, grid); // the grid hands the cell to the add button
        // The reused view must have its review label hidden and its foreground cleared.
        assertEquals(View.GONE, add.findViewById(R.id.grid_item_inreview).getVisibility());
        assertNull(add.findViewById(R.id.image).getForeground());
    }

    /** A location result that failed otherwise than on the server (here the network) is no fix: none is posted. */
    @Test
    public void aNetworkFailureOfTheLocationIsNoFix() throws Exception {
        TestUsers.signIn("13800100104", "没信号", "W");
        ShareActivity share = (ShareActivity) AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class));
        // Builds a failed location through the non-public (int, String) constructor, passing code
        // 63 and a network error message.
        java.lang.reflect.Constructor<com.baidu.location.BDLocation> failed =
                com.baidu.location.BDLocation.class.getDeclaredConstructor(int.class, String.class);
        failed.setAccessible(true);
        // Reads the private mListener field and calls it directly, as the location client would.
        java.lang.reflect.Field listener = ShareActivity.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((com.baidu.location.BDAbstractLocationListener) listener.get(share)).onReceiveLocation(failed.newInstance(63, "网络异常"));
        // The failed result leaves the label at the failure text.
        assertEquals("定位失败", ((TextView) share.findViewById(R.id.txt_location)).getText().toString());
        ((EditText) share.findViewById(R.id.et_usertel)).setText("没有位置");
        share.findViewById(R.id.txt_right).performClick();
        assertTrue(AppRunner.waitFor(share::isFinishing, 8000));
        // A post made after the failed result carries no position.
        assertNull(BackendStub.get().circles.get(0).get("position"));
    }

    /** Taps the add cell and picks these files in the system picker the photo picker opens. */
    private static void pick(ShareActivity share, GridView grid, File... files) {
        // Waits for the grid to lay out its first cell, which is the add cell when the grid holds
        // no photo.
        AppRunner.waitFor(() -> grid.getChildCount() > 0, 3000);
        grid.getChildAt(0).findViewById(R.id.image).performClick();
        // The share screen starts PhotoPickerActivity for a result; starting it from that intent
        // lets the picker run.
        ShadowActivity.IntentForResult open = shadowOf(share).getNextStartedActivityForResult();
        PhotoPickerActivity picker = (PhotoPickerActivity) AppRunner.start(open.intent);
        // The picker in turn asks the system picker for images, and that intent is answered below.
        Intent system = shadowOf(picker).getNextStartedActivityForResult().intent;
        // The first file creates the ClipData and the rest are added as items, so any number of
        // files arrives as one multi-select result.
        ClipData clip = ClipData.newRawUri("photos", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        }
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(picker).receiveResult(system, Activity.RESULT_OK, picked);
        // Passes the picker's own result code and intent on to the share screen, as the system
        // would after the picker finishes.
        shadowOf(share).receiveResult(open.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }
}
