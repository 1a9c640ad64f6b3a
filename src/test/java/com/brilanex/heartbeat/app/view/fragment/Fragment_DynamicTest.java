/*
 * Robolectric tests for the moments tab of MainActivity, run against BackendStub. Each test seeds
 * users and moments through TestUsers and Moments, signs in, and switches the tab's ViewPager to
 * the latest, near or friends page. It then checks rows through the list's wrapped adapter,
 * toasts, dialogs, started activities and the records the stub keeps. Replies arrive
 * asynchronously, so every check on them first waits in AppRunner.waitFor with a time limit. The
 * helpers at the end find the AlbumListPage for a tab index, wait until its PullToRefreshListView
 * has rows, and pull it up to load the next page.
 */
package com.brilanex.heartbeat.app.view.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.brilanex.heartbeat.app.AppRunner;
import com.brilanex.heartbeat.app.MainActivity;
import com.brilanex.heartbeat.app.Moments;
import com.brilanex.heartbeat.app.Peer;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.TestUsers;
import com.brilanex.heartbeat.app.view.VideoChatViewActivity;
import com.brilanex.heartbeat.app.view.activity.PayActivity;
import com.brilanex.heartbeat.app.view.activity.ShareActivity;
import com.brilanex.heartbeat.app.view.activity.VerifyActivity;
import com.brilanex.heartbeat.app.view.page.AlbumListPage;
import com.brilanex.heartbeat.app.widght.SendGiftDialog;
import com.brilanex.heartbeat.stub.BackendStub;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The moments tab: the three lists, like, delete, the guard gift, video call, add friend, publish entry and photo viewing. */
@RunWith(RobolectricTestRunner.class)
public class Fragment_DynamicTest {

    /**
     * Ten moments go in: nine from the friend in 喀什市 and one from 阿兰 in 漠河市, posted last. Each
     * list shows eight rows per page.
     */
    @Test
    public void latestNearAndFriendListsPageByEight() throws Exception {
        BackendStub stub = BackendStub.start();
        Map<String, Object> me = TestUsers.user("13800100001", "阿明", "M"), friend = TestUsers.user("13800100002", "阿红", "W"),
                far = TestUsers.user("13800100003", "阿兰", "W");
        me.put("city", "喀什市");
        friend.put("city", "喀什市");
        far.put("city", "漠河市");
        stub.friends.computeIfAbsent((String) me.get("userId"), k -> new LinkedHashSet<>()).add((String) friend.get("userId"));
        // The posts go in order 喀什第1条 to 喀什第9条, so newest-first lists show 第9 above 第1.
        for (int i = 1; i <= 9; i++) {
            Moments.post(friend, "喀什第" + i + "条");
        }
        Moments.post(far, "漠河的雪");
        MainActivity main = moments("13800100001", "阿明", "M");

        // In the latest list, row 0 is 漠河的雪 because it was posted last. Rows 1 to 7 are 第9 down to
        // 第3, which is why row 7 holds 喀什第3条.
        ListView latest = list(main, 0);
        assertEquals(8, rows(latest).getCount());
        assertEquals("漠河的雪", msgAt(latest, 0));
        // The txt_content view of a latest row shows the poster's nickname, here 阿兰.
        assertEquals("阿兰", text(rows(latest).getView(0, null, latest), R.id.txt_content));
        assertEquals("喀什第3条", msgAt(latest, 7));
        // The second page adds the last two moments, 第2 and 第1, at indexes 8 and 9.
        pullUp(main, 0);
        assertEquals("喀什第2条", msgAt(latest, 8));
        assertEquals("喀什第1条", msgAt(latest, 9));
        assertTrue(latest.getLastVisiblePosition() < 10); // a moment below the shown rows keeps its new like state
        // Index 9 is 喀什第1条, which only exists after the pull above.
        page(main, 0).updateItemView(9, "A", 1);

        // The near list holds only the nine 喀什市 moments: eight on the first page, then one more
        // (第1) after a pull.
        ListView near = list(main, 1);
        assertEquals(8, rows(near).getCount());
        assertEquals("喀什第9条", msgAt(near, 0));
        pullUp(main, 1);
        assertEquals(9, rows(near).getCount());
        assertEquals("喀什第1条", msgAt(near, 8));
        // A third page has nothing left, so the list answers with a toast instead of new rows.
        pullUp(main, 1);
        assertEquals("别拉了，已经到底了", ShadowToast.getTextOfLatestToast());

        // All eight friend rows come from the one friend, so each starts with 喀什.
        ListView friends = list(main, 2);
        assertEquals(8, rows(friends).getCount());
        for (int i = 0; i < 8; i++) {
            assertTrue(msgAt(friends, i).startsWith("喀什"));
        }
    }

    @Test
    public void emptyFriendListSaysSo() {
        MainActivity main = moments("13800100081", "没好友", "M");
        ((ViewPager) Moments.momentsTab(main).findViewById(R.id.view_pager)).setCurrentItem(2, false);
        AlbumListPage friends = page(main, 2);
        AppRunner.waitFor(() -> friends.getView() != null, 5000);
        // The extra idle lets the empty load finish before the placeholder text is read.
        AppRunner.idle(1500);
        TextView none = friends.getView().findViewById(R.id.tv_nocontent);
        assertEquals("暂无内容", none.getText().toString());
        assertEquals(View.VISIBLE, none.getVisibility());
    }

    @Test
    public void likeTogglesWithPlusOneAndDeletedMomentTellsSo() throws Exception {
        Map<String, Object> poster = TestUsers.user("13800100012", "点赞对象", "W");
        String id = Moments.post(poster, "给我点个赞");
        MainActivity main = moments("13800100011", "点赞者", "M");
        ListView latest = list(main, 0);
        // row() searches only laid-out rows, so the moment must be on screen.
        View like = row(latest, "给我点个赞").findViewById(R.id.txt_like);
        assertEquals("赞 0", ((TextView) like).getText().toString());

        like.performClick();
        AppRunner.waitFor(() -> ((TextView) like).getText().toString().equals("赞 1"), 5000);
        assertEquals("赞 1", ((TextView) like).getText().toString());
        // getPositionForView counts header views, so they are subtracted to get the wrapped
        // adapter's index. A fresh view from the adapter proves the count was saved in the data,
        // not only in the clicked TextView.
        View redrawn = rows(latest).getView(latest.getPositionForView(like) - latest.getHeaderViewsCount(), null, latest);
        assertEquals("赞 1", text(redrawn, R.id.txt_like));
        assertTrue(likes(id).containsKey(SystemConfig.getMainUser().getUserId()));
        // A like also shows a popup with "+1", read here from the application's latest
        // PopupWindow.
        PopupWindow plusOne = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("+1", ((TextView) plusOne.getContentView()).getText().toString());

        like.performClick();
        AppRunner.waitFor(() -> ((TextView) like).getText().toString().equals("赞 0"), 5000);
        assertTrue(likes(id).isEmpty());

        // Deleting the moment straight from the stub makes the next like reach a server that no
        // longer has it.
        BackendStub.get().circles.removeIf(c -> id.equals(c.get("id")));
        like.performClick();
        AppRunner.waitFor(() -> "提示：动态不存在或已删除".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("提示：动态不存在或已删除", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The moment posted last, "我要删掉这条", is at row 0 until the delete removes it.
     */
    @Test
    public void ownMomentsHaveDeleteOthersDoNot() throws Exception {
        Map<String, Object> me = TestUsers.user("13800100021", "删除者", "M");
        Moments.post(TestUsers.user("13800100022", "别人", "W"), "别人的动态");
        String mine = Moments.post(me, "我要删掉这条");
        MainActivity main = moments("13800100021", "删除者", "M");
        ListView latest = list(main, 0);
        assertEquals(View.GONE, row(latest, "别人的动态").findViewById(R.id.btn_del).getVisibility());
        View del = row(latest, "我要删掉这条").findViewById(R.id.btn_del);
        assertEquals(View.VISIBLE, del.getVisibility());

        del.performClick();
        // Waiting for row 0 to change shows that the list dropped the deleted row. The next check
        // confirms the stub dropped it as well.
        AppRunner.waitFor(() -> !"我要删掉这条".equals(msgAt(latest, 0)), 5000);
        assertEquals("别人的动态", msgAt(latest, 0));
        assertTrue(BackendStub.get().circles.stream().noneMatch(c -> mine.equals(c.get("id"))));
    }

    @Test
    public void guardGiftAsksThenSendsOrTellsTooFewCoins() throws Exception {
        // Guarding a poster costs 1314 coins. A fresh user cannot afford it, and one given 2000 is
        // left with 2000 − 1314 = 686.
        Map<String, Object> me = TestUsers.user("13800100031", "守护者", "M"), her = TestUsers.user("13800100032", "被守护", "W");
        Moments.post(her, "求守护");
        MainActivity main = moments("13800100031", "守护者", "M");
        View watch = row(list(main, 0), "求守护").findViewById(R.id.btn_add_funs);

        watch.performClick();
        // Moments.answer takes the dialog class and the button id to press. Its result is cast to
        // SendGiftDialog so the prompt's text and gift image can be checked.
        SendGiftDialog ask = (SendGiftDialog) Moments.answer(main, SendGiftDialog.class, R.id.btn_ok);
        assertEquals("守护TA需要赠送1314心币，确定吗？", text(ask.getWindow().getDecorView(), R.id.tv_alert_msg));
        assertEquals(View.VISIBLE, ask.findViewById(R.id.img_gift).getVisibility());
        AppRunner.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("提示"), 5000);
        assertEquals("提示：金币不足，请先充值", ShadowToast.getTextOfLatestToast());

        // After a cancel the stub must have no gift from this sender. Only the following OK sends
        // one.
        me.put("buyCoin", 2000);
        watch.performClick();
        Moments.answer(main, SendGiftDialog.class, R.id.btn_cancel);
        assertTrue(BackendStub.get().gifts.stream().noneMatch(g -> me.get("userId").equals(g.get("senderId"))));
        watch.performClick();
        Moments.answer(main, SendGiftDialog.class, R.id.btn_ok);
        AppRunner.waitFor(() -> "赠送成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("赠送成功", ShadowToast.getTextOfLatestToast());
        // 2000 − 1314 = 686 on the sender's buyCoin, while the receiver's profitCoin gains the
        // full 1314.
        assertEquals(686, ((Number) me.get("buyCoin")).intValue());
        assertEquals(1314, ((Number) her.get("profitCoin")).intValue());
        // The signed-in user held by SystemConfig must show the same balance as the stub.
        assertEquals(686, SystemConfig.getMainUser().getBuyCoin().intValue());
    }

    @Test
    public void videoCallFromMomentNeedsCoinsAndIsNotForGirls() throws Exception {
        // A media info provider that answers for any source lets ShadowMediaPlayer accept whatever
        // the call screen plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Peer callee = Peer.connect("13800100042", "可视频", "W");
        Moments.post(callee.user, "来视频吧");
        MainActivity main = moments("13800100041", "没钱的", "M");
        // A caller without coins gets a recharge prompt, and its OK opens PayActivity.
        row(list(main, 0), "来视频吧").findViewById(R.id.txt_support).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("心币不足，请先充值", text(prompt.getWindow().getDecorView(), R.id.tv_title));
        prompt.findViewById(R.id.btn_ok).performClick();
        assertEquals(PayActivity.class.getName(), Moments.lastStarted().getComponent().getClassName());

        // With 300 coins the same tap opens VideoChatViewActivity for the poster. The poster's
        // connected Peer then receives an INVITATION.
        TestUsers.user("13800100043", "有钱的", "M").put("buyCoin", 300);
        main = moments("13800100043", "有钱的", "M");
        row(list(main, 0), "来视频吧").findViewById(R.id.txt_support).performClick();
        VideoChatViewActivity call = AppRunner.waitForActivity(VideoChatViewActivity.class, 5000);
        assertEquals(callee.userId(), call.getIntent().getStringExtra("userId"));
        assertNotNull(callee.await("INVITATION", 8000));

        // A woman's account is refused by toast before any call starts.
        main = moments("13800100044", "女主播", "W");
        row(list(main, 0), "来视频吧").findViewById(R.id.txt_support).performClick();
        assertEquals("只有vip3的主播才能发起视频聊天哦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addFriendReachesTheOtherUser() throws Exception {
        Peer peer = Peer.connect("13800100052", "想认识", "W");
        Moments.post(peer.user, "交个朋友");
        MainActivity main = moments("13800100051", "加好友", "M");
        ListView latest = list(main, 0);
        View add = row(latest, "交个朋友").findViewById(R.id.btn_add_friend);
        assertEquals(View.VISIBLE, add.getVisibility());

        add.performClick();
        assertNotNull(peer.await("FRIEND_APPLY_NOTIFY", 5000));
        // The stub's applies map, keyed by the target's userId, must contain the applicant's id.
        assertTrue(BackendStub.get().applies.get(peer.userId()).contains(SystemConfig.getMainUser().getUserId()));
        AppRunner.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // The short idle lets the row redraw with its add button hidden.
        AppRunner.idle(200);
        assertEquals(View.GONE, row(latest, "交个朋友").findViewById(R.id.btn_add_friend).getVisibility());
    }

    @Test
    public void publishIsForGirlsAndAsksUnverifiedOnesForIdentity() {
        MainActivity main = moments("13800100061", "男生", "M");
        // Men see no publish entry at all.
        assertEquals(View.GONE, Moments.momentsTab(main).findViewById(R.id.txt_right).getVisibility());

        main = moments("13800100062", "未认证", "W");
        Moments.momentsTab(main).findViewById(R.id.txt_right).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("请先完成认证", text(ask.getWindow().getDecorView(), R.id.tv_title));
        ask.findViewById(R.id.btn_ok).performClick();
        assertEquals(VerifyActivity.class.getName(), Moments.lastStarted().getComponent().getClassName());

        // With idenState "2" the woman counts as verified, and publishing opens ShareActivity for
        // a result instead of the verify prompt.
        TestUsers.user("13800100063", "已认证", "W").put("idenState", "2");
        main = moments("13800100063", "已认证", "W");
        Moments.momentsTab(main).findViewById(R.id.txt_right).performClick();
        assertEquals(ShareActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void tappingAPhotoShowsItInTheGalleryAtItsPosition() throws Exception {
        Moments.post(TestUsers.user("13800100072", "晒图", "W"), "三张照片",
                Moments.png("a", 40, 30), Moments.png("b", 30, 40), Moments.png("c", 20, 20));
        MainActivity main = moments("13800100071", "看图", "M");
        GridView grid = row(list(main, 0), "三张照片").findViewById(R.id.gridview);
        assertEquals(3, grid.getAdapter().getCount());
        // Position 1 is the second photo, so the gallery's inner ViewPager must open at item 1.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        AppRunner.idle(100);
        View gallery = main.findViewById(R.id.photo_gallery_view);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        assertEquals(1, ((ViewPager) ((android.view.ViewGroup) gallery).getChildAt(0)).getCurrentItem());
    }

    // ---- the screen as the user sees it ----

    /** Signs in and opens the moments tab. */
    private static MainActivity moments(String phone, String nick, String sex) {
        MainActivity main = TestUsers.signIn(phone, nick, sex);
        Moments.momentsTab(main);
        return main;
    }

    /** Shows tab i of the moments tab and returns its list once loaded. */
    private static ListView list(MainActivity main, int i) {
        // instantiateItem on a FragmentStatePagerAdapter returns the fragment already made for
        // that position, or makes one.
        ViewPager pager = Moments.momentsTab(main).findViewById(R.id.view_pager);
        pager.setCurrentItem(i, false);
        AlbumListPage page = (AlbumListPage) ((androidx.fragment.app.FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, i);
        // getChildCount counts laid-out views, headers included. More than one means at least one
        // moment row is laid out, which row() relies on.
        AppRunner.waitFor(() -> page.getView() != null && rows(listOf(page)).getCount() > 0
                && listOf(page).getChildCount() > 1, 8000);
        return listOf(page);
    }

    private static AlbumListPage page(MainActivity main, int i) {
        ViewPager pager = Moments.momentsTab(main).findViewById(R.id.view_pager);
        return (AlbumListPage) ((androidx.fragment.app.FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, i);
    }

    private static ListView listOf(AlbumListPage page) {
        return ((PullToRefreshListView) page.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    /** Pulls list i up (load more) and waits for the load to end. */
    private static void pullUp(MainActivity main, int i) {
        ViewPager pager = Moments.momentsTab(main).findViewById(R.id.view_pager);
        AlbumListPage page = (AlbumListPage) ((androidx.fragment.app.FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, i);
        int before = rows(listOf(page)).getCount();
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        Moments.pullUp(page.getView().findViewById(R.id.pull_refresh_list));
        AppRunner.waitFor(() -> rows(listOf(page)).getCount() != before || ShadowToast.getTextOfLatestToast() != toast, 5000);
    }

    /**
     * Unwrapping the HeaderViewListAdapter makes indexes and counts cover moments only, without
     * header or footer views.
     */
    private static ListAdapter rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * The row is built fresh from the adapter, so this works for moments that are not on screen.
     */
    private static String msgAt(ListView list, int i) {
        return text(rows(list).getView(i, null, list), R.id.txt_msg);
    }

    /** The shown row of the moment with this text. */
    private static View row(ListView list, String msg) {
        // Only laid-out children are searched. A moment scrolled out of view fails with an
        // AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            View msgView = list.getChildAt(i).findViewById(R.id.txt_msg);
            if (msgView != null && msg.equals(((TextView) msgView).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no shown moment " + msg);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The stub keeps each moment's likes as a map keyed by the liker's userId.
     */
    private static Map<?, ?> likes(String circleId) {
        for (Map<?, ?> c : (List<Map>) BackendStub.get().circles) {
            if (circleId.equals(c.get("id"))) {
                return (Map<?, ?>) c.get("likes");
            }
        }
        throw new AssertionError("no moment " + circleId);
    }
}
