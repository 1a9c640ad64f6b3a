package com.brilanex.heartbeat.app.view.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.brilanex.heartbeat.app.AppRunner;
import com.brilanex.heartbeat.app.MainActivity;
import com.brilanex.heartbeat.app.Moments;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.TestUsers;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.widght.Head.CustomHead;
import com.brilanex.heartbeat.stub.BackendStub;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** One moment: its photos, comments (add, delete), and the gifts and likes it got. */
@RunWith(RobolectricTestRunner.class)
public class AlbumContentActivityTest {

    @Test
    public void tappedMomentShowsPhotosCommentsGiftsAndLikes() throws Exception {
        Map<String, Object> poster = TestUsers.user("13800100302", "详情主", "W"), fan = TestUsers.user("13800100303", "粉丝", "M");
        // The moment carries two PNG images, so the photo grid should show two cells.
        String id = Moments.post(poster, "详情里的这条", Moments.png("d1", 40, 30), Moments.png("d2", 30, 40));
        // Eight newer moments are posted afterwards, so the target is not the newest moment.
        for (int i = 0; i < 8; i++) {
            Moments.post(poster, "更新的第" + i + "条");
        }
        // Gives the fan coins before the gift request, so that GiftSend can succeed.
        fan.put("buyCoin", 100);
        Moments.send(fan, HttpAction.GiftSend, "targetId", (String) poster.get("userId"), "presentId", "20001", "num", "2",
                "fromType", "1", "friendCircleId", id);
        Moments.send(fan, HttpAction.LikedFriendCircle, "friendCircleId", id, "likedState", "A");
        Moments.send(fan, HttpAction.CommentFriendCircle, "friendCircleId", id, "commentMsg", "拍得真好");
        TestUsers.signIn("13800100301", "看详情", "M");
        AlbumContentActivity one = open(id);
        AppRunner.waitFor(() -> ((TextView) one.findViewById(R.id.txt_msg)).length() > 0, 5000);

        assertEquals("详情主", text(one, R.id.txt_name));
        assertEquals("详情里的这条", text(one, R.id.txt_msg));
        assertEquals(2, ((GridView) one.findViewById(R.id.gridview)).getAdapter().getCount());
        ListView comments = page(one, 0), gifts = page(one, 1), likes = page(one, 2);
        // The gift page may fill after the others, so the test waits on it before checking all
        // three pages.
        AppRunner.waitFor(() -> rows(gifts).getCount() == 1, 5000);
        assertEquals(1, rows(comments).getCount());
        assertEquals("拍得真好", rowText(comments, 0, R.id.txt_msg));
        assertEquals(1, rows(gifts).getCount());
        assertEquals(1, rows(likes).getCount());
        assertEquals("粉丝赞了这条动态", rowText(likes, 0, R.id.txt_name));

        ((EditText) one.findViewById(R.id.et_comment)).setText("");
        one.findViewById(R.id.btn_send).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        ((EditText) one.findViewById(R.id.et_comment)).setText("我也觉得");
        one.findViewById(R.id.btn_send).performClick();
        // The new comment is appended after the existing one, at index 1.
        AppRunner.waitFor(() -> rows(page(one, 0)).getCount() == 2, 5000);
        assertEquals("我也觉得", rowText(page(one, 0), 1, R.id.txt_msg));
        assertEquals(2, comments(id).size());

        // a comment of someone else, under someone else's moment: no delete
        ListView list = page(one, 0);
        AppRunner.waitFor(() -> list.getChildCount() > 2, 3000);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        // Drains every activity started for a result; none of them may be the CustomAlertDialog,
        // which means a long-press on someone else's comment on someone else's moment offers no
        // delete.
        for (ShadowActivity.IntentForResult r = shadowOf(one).getNextStartedActivityForResult(); r != null;
                r = shadowOf(one).getNextStartedActivityForResult()) {
            assertNotEquals(CustomAlertDialog.class.getName(), String.valueOf(r.intent.getComponent() == null ? null : r.intent.getComponent().getClassName()));
        }
        // one's own comment: asked, then deleted
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 2);
        // Confirms the delete prompt for one's own comment.
        Moments.answer(one, CustomAlertDialog.class, R.id.btn_ok);
        AppRunner.waitFor(() -> rows(page(one, 0)).getCount() == 1, 5000);
        // Only the viewer's comment is removed, both on screen and in the stub.
        assertEquals(1, comments(id).size());
        assertEquals("拍得真好", rowText(page(one, 0), 0, R.id.txt_msg));
    }

    @Test
    public void posterWithoutVipIsOfferedVipToDeleteOthersCommentsAndGoneMomentTellsSo() throws Exception {
        Map<String, Object> me = TestUsers.user("13800100311", "楼主", "W");
        String id = Moments.post(me, "评论区");
        Moments.send(TestUsers.user("13800100312", "评论者", "M"), HttpAction.CommentFriendCircle, "friendCircleId", id, "commentMsg", "沙发");
        TestUsers.signIn("13800100311", "楼主", "W");
        AlbumContentActivity one = open(id);
        AppRunner.waitFor(() -> page(one, 0).getAdapter() != null, 5000);
        ListView list = page(one, 0);
        // The comment page has one comment, so its no-content view is hidden; the like page has
        // none, so its no-content view is shown.
        assertEquals(View.GONE, noContent(one, 0).getVisibility()); // a comment, no like
        assertEquals(View.VISIBLE, noContent(one, 2).getVisibility());
        AppRunner.waitFor(() -> list.getChildCount() > 1, 3000);
        // A long-press on another user's comment under one's own moment opens the VIP offer dialog
        // instead of deleting, so the stub still holds one comment.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("此功能仅限VIP会员使用，是否开通VIP？", ((TextView) offer.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(1, comments(id).size());

        // Removes the moment from the stub and reopens it, which must produce the not-found toast.
        BackendStub.get().circles.removeIf(c -> id.equals(c.get("id")));
        AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), AlbumContentActivity.class).putExtra("friendCircleId", id));
        AppRunner.waitFor(() -> "动态不存在或已删除".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("动态不存在或已删除", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingAPhotoShowsItInTheGalleryAtItsPosition() throws Exception {
        String id = Moments.post(TestUsers.user("13800100322", "两张图", "W"), "点开看大图", Moments.png("g1", 40, 30), Moments.png("g2", 30, 40));
        // signIn returns the main activity, and from there the newest moment is reached through
        // the moments tab.
        AlbumContentActivity one = tapNewest(TestUsers.signIn("13800100321", "看大图", "M"));
        assertEquals(id, one.getIntent().getStringExtra("friendCircleId"));
        GridView grid = one.findViewById(R.id.gridview);
        AppRunner.waitFor(() -> grid.getChildCount() == 2, 3000);
        // Tapping the second photo must open the gallery at index 1, not at the first image.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        AppRunner.idle(100);
        View gallery = one.findViewById(R.id.photo_gallery_view);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        assertEquals(1, ((ViewPager) ((android.view.ViewGroup) gallery).getChildAt(0)).getCurrentItem());
    }

    @Test
    public void headImagePaddingIsADimension() {
        CustomHead head = new CustomHead(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.headimgpadding, "6px").build());
        assertEquals(6, ((ViewGroup.MarginLayoutParams) head.getHeadImage().getLayoutParams()).leftMargin);
    }

    /** Opens a moment as the list's comment rows and other screens do: by its id. */
    private static AlbumContentActivity open(String id) {
        AlbumContentActivity one = (AlbumContentActivity) AppRunner.start(new Intent(RuntimeEnvironment.getApplication(),
                AlbumContentActivity.class).putExtra("friendCircleId", id));
        // Waits until the comment page has an adapter, which is the first sign that the screen has
        // loaded.
        AppRunner.waitFor(() -> page(one, 0).getAdapter() != null, 5000);
        return one;
    }

    /** Opens the newest moment by tapping its row in the moments tab. */
    private static AlbumContentActivity tapNewest(MainActivity main) {
        ViewPager pager = Moments.momentsTab(main).findViewById(R.id.view_pager);
        // On a FragmentStatePagerAdapter, instantiateItem gives back the fragment already in place
        // for position 0, the latest list.
        Fragment latest = (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, 0);
        AppRunner.waitFor(() -> latest.getView() != null, 5000);
        ListView list = ((PullToRefreshListView) latest.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
        AppRunner.waitFor(() -> list.getChildCount() > 1, 5000);
        // Child 0 is the list header, so child 1 at position 1 is the newest moment.
        list.performItemClick(list.getChildAt(1), 1, 1);
        AlbumContentActivity one = AppRunner.waitForActivity(AlbumContentActivity.class, 5000);
        AppRunner.waitFor(() -> ((TextView) one.findViewById(R.id.txt_msg)).length() > 0, 5000);
        return one;
    }

    private static ListView page(AlbumContentActivity one, int i) {
        ViewPager pager = one.findViewById(R.id.vpager_page);
        Fragment page = (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, i);
        // Returns an empty ListView until the fragment's view exists, so waits that poll this
        // method see zero rows instead of a null.
        if (page.getView() == null) {
            return new ListView(one);
        }
        return ((PullToRefreshListView) page.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    private static View noContent(AlbumContentActivity one, int i) {
        ViewPager pager = one.findViewById(R.id.vpager_page);
        // Assumes that the fragment's view already exists; callers wait first.
        return ((Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, i)).getView().findViewById(R.id.tv_nocontent);
    }

    private static ListAdapter rows(ListView list) {
        // An empty adapter stands in until the list has one, so getCount() during a wait reads 0.
        return list.getAdapter() == null ? new android.widget.ArrayAdapter<>(list.getContext(), 0)
                : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static String rowText(ListView list, int i, int id) {
        return ((TextView) rows(list).getView(i, null, list).findViewById(id)).getText().toString();
    }

    private static String text(AlbumContentActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static List<?> comments(String circleId) {
        // Scans the stub's circle records for the id; the raw cast matches how the stub stores
        // them.
        for (Map<?, ?> c : (List<Map>) BackendStub.get().circles) {
            if (circleId.equals(c.get("id"))) {
                return (List<?>) c.get("comments");
            }
        }
        throw new AssertionError("no moment " + circleId);
    }
}
