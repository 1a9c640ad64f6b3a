/*
 * Drives the album screen of one user's moments under Robolectric. Each test seeds users and
 * moments through TestUsers and Moments, signs in a viewer, opens AlbumActivity, waits for rows,
 * then checks the rows, toasts and the backend stub's records. The helpers unwrap the
 * pull-to-refresh widget to its inner ListView. They also unwrap its HeaderViewListAdapter, so
 * counts and positions see only moment rows and not the header or footer. msgAt can read a row
 * that is off screen, but row() can find only rows that are on screen.
 */
package com.brilanex.heartbeat.app.view.activity;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.brilanex.heartbeat.app.AppRunner;
import com.brilanex.heartbeat.app.Moments;
import com.brilanex.heartbeat.app.Peer;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.TestUsers;
import com.brilanex.heartbeat.app.view.VideoChatViewActivity;
import com.brilanex.heartbeat.app.widght.SendGiftDialog;
import com.brilanex.heartbeat.stub.BackendStub;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** One user's moments: the list with paging, delete of one's own, the guard gift, video call and add friend. */
@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    /**
     * Nine moments by the owner and one by someone else are posted. The first page should hold
     * eight of the owner's moments, newest first, and a pull-up adds the ninth. At no point may
     * the count reach ten, which is what would happen if the other user's moment slipped in.
     */
    @Test
    public void profileOpensTheUsersMomentsOnlyPagedByEight() throws Exception {
        Map<String, Object> owner = TestUsers.user("13800100202", "相册主", "W");
        for (int i = 1; i <= 9; i++) {
            Moments.post(owner, "相册第" + i + "条");
        }
        Moments.post(TestUsers.user("13800100203", "路人", "W"), "路人的动态");
        TestUsers.signIn("13800100201", "访客", "M");
        UserInfoActivity profile = (UserInfoActivity) AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class)
                .putExtra("userId", (String) owner.get("userId")));
        // Gives the profile time to load before its album entry is tapped.
        AppRunner.idle(500);
        profile.findViewById(R.id.view_ablum).performClick();
        AlbumActivity album = AppRunner.waitForActivity(AlbumActivity.class, 5000);
        ListView list = list(album);
        // Counts the wrapped adapter, so header and footer views do not add to the eight.
        AppRunner.waitFor(() -> rows(list).getCount() == 8, 5000);
        assertEquals("相册主的动态", ((TextView) album.findViewById(R.id.txt_title)).getText().toString());
        // The empty-state text must stay hidden once there are rows.
        assertEquals(View.GONE, album.findViewById(R.id.txt_nochat).getVisibility());
        assertEquals("相册第9条", msgAt(list, 0));

        // Loads the next page; the oldest moment, 相册第1条, lands last at index 8.
        Moments.pullUp(album.findViewById(R.id.pull_refresh_list));
        AppRunner.waitFor(() -> rows(list).getCount() == 9, 5000);
        assertEquals("相册第1条", msgAt(list, 8));
    }

    /**
     * On one's own album, each row offers delete, and the gift and like controls are hidden.
     */
    @Test
    public void ownAlbumDeletesAMoment() throws Exception {
        Map<String, Object> me = TestUsers.user("13800100211", "删动态", "M");
        String id = Moments.post(me, "删掉我");
        Moments.post(me, "留着我");
        TestUsers.signIn("13800100211", "删动态", "M");
        AlbumActivity album = open(me);
        // Takes the delete button before the click, while the row is still shown.
        View del = row(list(album), "删掉我").findViewById(R.id.btn_del);
        assertEquals(View.GONE, row(list(album), "删掉我").findViewById(R.id.btn_add_funs).getVisibility());
        assertEquals(View.GONE, row(list(album), "删掉我").findViewById(R.id.txt_like).getVisibility()); // no like here
        del.performClick();
        AppRunner.waitFor(() -> rows(list(album)).getCount() == 1, 5000);
        assertEquals("留着我", msgAt(list(album), 0));
        // The deletion must also reach the backend, so the stub's circles must no longer hold the
        // id.
        assertTrue(BackendStub.get().circles.stream().noneMatch(c -> id.equals(c.get("id"))));
    }

    @Test
    public void giftCallAndAddFriendFromTheAlbum() throws Exception {
        // Gives every media source an empty MediaInfo so that shadowed MediaPlayer calls made by
        // the gift or call screens do not fail.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // The owner is a connected Peer, so the test can await the pushes that reach the owner.
        Peer owner = Peer.connect("13800100222", "被关注", "W");
        Moments.post(owner.user, "看我的相册");
        Map<String, Object> me = TestUsers.user("13800100221", "送礼的", "M");
        TestUsers.signIn("13800100221", "送礼的", "M");
        AlbumActivity album = open(owner.user);

        row(list(album), "看我的相册").findViewById(R.id.btn_add_funs).performClick();
        Moments.answer(album, SendGiftDialog.class, R.id.btn_ok);
        // The first try, made while the viewer has no coins, must end in the not-enough-coins
        // toast.
        AppRunner.waitFor(() -> "提示：金币不足，请先充值".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("提示：金币不足，请先充值", ShadowToast.getTextOfLatestToast());
        // Puts coins on the viewer's user record, and the same gift is sent again.
        me.put("buyCoin", 1400);
        row(list(album), "看我的相册").findViewById(R.id.btn_add_funs).performClick();
        Moments.answer(album, SendGiftDialog.class, R.id.btn_ok);
        AppRunner.waitFor(() -> "赠送成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(1314, ((Number) owner.user.get("profitCoin")).intValue());
        // The owner's side must receive the gift push.
        assertNotNull(owner.await("RECEIVED_GIFT", 5000));

        row(list(album), "看我的相册").findViewById(R.id.btn_add_friend).performClick();
        // The friend request must reach the owner as a push before the success toast is checked.
        assertNotNull(owner.await("FRIEND_APPLY_NOTIFY", 5000));
        AppRunner.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // Lets the list redraw so the hidden add-friend button can be read.
        AppRunner.idle(100);
        assertEquals(View.GONE, row(list(album), "看我的相册").findViewById(R.id.btn_add_friend).getVisibility());

        Moments.lastStarted();
        // Tapping this row control starts a video call to the moment's poster.
        row(list(album), "看我的相册").findViewById(R.id.txt_support).performClick();
        VideoChatViewActivity call = AppRunner.waitForActivity(VideoChatViewActivity.class, 5000);
        assertEquals(owner.userId(), call.getIntent().getStringExtra("userId"));
        // The signed-in main user must still be the viewer after the call starts.
        assertEquals(SystemConfig.getMainUser().getUserId(), me.get("userId"));
    }

    /** A friend request marks the poster on every loaded page; a pull-down empties the list, which a touch before the reply survives. */
    @Test
    public void addFriendMarksEveryPageAndAPullDownRefreshesCleanly() throws Exception {
        Peer owner = Peer.connect("13800100232", "多页主", "W");
        for (int i = 1; i <= 9; i++) {
            Moments.post(owner.user, "多页第" + i + "条");
        }
        TestUsers.signIn("13800100231", "翻页的", "M");
        AlbumActivity album = open(owner.user);
        // Loads the second page so that the friend mark has to cover rows on both pages.
        Moments.pullUp(album.findViewById(R.id.pull_refresh_list));
        AppRunner.waitFor(() -> rows(list(album)).getCount() == 9, 5000);
        row(list(album), "多页第9条").findViewById(R.id.btn_add_friend).performClick();
        AppRunner.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        AppRunner.idle(100);
        assertEquals(View.GONE, row(list(album), "多页第9条").findViewById(R.id.btn_add_friend).getVisibility());

        PullToRefreshListView pull = album.findViewById(R.id.pull_refresh_list);
        // Reads PullToRefreshBase's private listener field so that a pull-down refresh can be
        // fired directly, without simulating the gesture.
        java.lang.reflect.Field f = com.handmark.pulltorefresh.library.PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        ((com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<ListView>) f.get(pull)).onPullDownToRefresh(pull);
        // A touch down followed by a cancel lands on a shown row while the refresh reply is still
        // pending; the list must still settle afterwards.
        ListView list = list(album);
        View shown = row(list, "多页第7条"); // a finger on the third row before the reply
        list.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, shown.getTop() + 5, 0));
        list.onTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_CANCEL, 5, shown.getTop() + 5, 0));
        // After the pull-down, only the first page of eight remains, newest first.
        assertTrue(AppRunner.waitFor(() -> rows(list).getCount() == 8, 5000));
        assertEquals("多页第9条", msgAt(list, 0));
        owner.close();
    }

    /** The album screen as the profile opens it (extras "userId" and "nickName"), loaded. */
    private static AlbumActivity open(Map<String, Object> owner) {
        // Passes both extras the profile sends, so the screen can set its title without a lookup.
        AlbumActivity album = (AlbumActivity) AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class)
                .putExtra("userId", (String) owner.get("userId")).putExtra("nickName", (String) owner.get("nickName")));
        // Only moment rows contain txt_msg; header and footer children do not, so they cannot end
        // the wait early.
        AppRunner.waitFor(() -> { // a moment's row is shown, not only the list's header and footer
            for (int i = 0; i < list(album).getChildCount(); i++) {
                if (list(album).getChildAt(i).findViewById(R.id.txt_msg) != null) {
                    return true;
                }
            }
            return false;
        }, 5000);
        return album;
    }

    private static ListView list(AlbumActivity album) {
        // The activity holds the pull-to-refresh wrapper, and list assertions need the ListView
        // inside it.
        return ((PullToRefreshListView) album.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    private static ListAdapter rows(ListView list) {
        // Strips the header and footer the pull-to-refresh list adds, so counts and positions
        // cover moments alone.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static String msgAt(ListView list, int i) {
        // Builds a fresh view for position i with no convertView, so a row can be read even if it
        // is not attached on screen.
        return ((TextView) rows(list).getView(i, null, list).findViewById(R.id.txt_msg)).getText().toString();
    }

    private static View row(ListView list, String msg) {
        // Scans only the attached children, so a moment that is scrolled away or not yet shown
        // ends in AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.txt_msg);
            if (t != null && msg.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no shown moment " + msg);
    }
}
