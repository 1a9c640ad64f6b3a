/*
 * Robolectric tests for the home screen's five user grids, its ad banner, its "置顶" button and its
 * city picker, run against BackendStub. signIn seeds a fixed set of users and one friendship, then
 * signs in as a woman in 上海. Each page is found among the home fragment's child fragments by its
 * RoomSort argument. Paging is driven by calling the grid's pull-to-refresh listener directly
 * through reflection. Started activities are read from the application shadow, so tests drain
 * older intents before clicking.
 */
package com.brilanex.heartbeat.app.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.brilanex.heartbeat.app.AppRunner;
import com.brilanex.heartbeat.app.MainActivity;
import com.brilanex.heartbeat.app.Peer;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.TestUsers;
import com.brilanex.heartbeat.app.view.activity.UserInfoActivity;
import com.brilanex.heartbeat.app.view.activity.VerifyActivity;
import com.brilanex.heartbeat.app.view.activity.VipActivity;
import com.brilanex.heartbeat.app.view.activity.WebViewActivity;
import com.brilanex.heartbeat.stub.BackendStub;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen: five lists of users (recommended, active, new, near, friends), ads, "置顶" and the city picker. */
@RunWith(RobolectricTestRunner.class)
public class Fragment_HomeTest {
    private static final String ME = "13800090010";

    /** Me (a woman in 上海) and 19 men: 2 more in 上海, 1 in 石家庄, the first my friend. */
    private MainActivity signIn() {
        BackendStub stub = BackendStub.start();
        for (int i = 11; i < 30; i++) {
            Map<String, Object> u = TestUsers.user("138000900" + i, "男生" + i, "M");
            u.put("city", i < 13 ? "上海市.上海市" : i == 13 ? "河北省.石家庄市" : null);
        }
        TestUsers.user(ME, "小美", "W").put("city", "上海市.上海市");
        // The friends map is edited under the stub's lock, so the edit does not interleave with
        // other code that holds that lock.
        synchronized (stub) {
            stub.friends.computeIfAbsent((String) stub.userByPhone(ME).get("userId"), k -> new java.util.LinkedHashSet<>())
                    .add((String) stub.userByPhone("13800090011").get("userId"));
        }
        return TestUsers.signIn(ME, "小美", "W");
    }

    /**
     * Nineteen other users exist, so the recommended tab's first page stops at 18. Only 男生14 is
     * connected, so only he appears on the active tab. Only 11 and 12 share the signed-in user's
     * city.
     */
    @Test
    public void fiveListsShowTheirUsersAndATapOpensTheProfile() throws Exception {
        Peer online = Peer.connect("13800090014", "男生14", "M");
        MainActivity main = signIn();
        ViewPager pager = main.homeFragment.getView().findViewById(R.id.view_pager);
        List<List<String>> tabs = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            pager.setCurrentItem(i);
            GridView grid = grid(main, i);
            AppRunner.waitFor(() -> grid.getAdapter().getCount() > 0, 5000);
            tabs.add(names(grid));
        }
        assertEquals(18, tabs.get(0).size()); // recommended: a first page of 18
        assertTrue(tabs.get(1).contains("男生14")); // active: users online
        assertFalse(tabs.get(1).contains("男生15"));
        assertTrue(tabs.get(3).containsAll(List.of("男生11", "男生12"))); // near: my city
        assertFalse(tabs.get(3).contains("男生13"));
        assertEquals(List.of("男生11"), tabs.get(4)); // friends
        // The peer is closed before the profile check, which uses the friends tab only.
        online.close();

        GridView grid = grid(main, 4);
        // The friends grid holds only 男生11, so item 0 opens his profile.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        UserInfoActivity info = AppRunner.waitForActivity(UserInfoActivity.class, 5000);
        assertEquals(BackendStub.get().userByPhone("13800090011").get("userId"), info.getIntent().getStringExtra("userId"));
        AppRunner.waitFor(() -> "男生11".equals(((TextView) info.findViewById(R.id.tv_name)).getText().toString()), 5000);
    }

    @Test
    public void pullUpLoadsTheNextPageUntilTheEndAndPullDownStartsOver() throws Exception {
        MainActivity main = signIn();
        GridView grid = grid(main, 0);
        AppRunner.waitFor(() -> grid.getAdapter().getCount() == 18, 5000);
        // Every stub user except the signed-in one can be listed. With 19 users the first pull
        // shows min(19, 36) = 19 and the loop runs no more pulls.
        int all = BackendStub.get().users.size() - 1;
        pull(main, 0, false);
        assertTrue(AppRunner.waitFor(() -> grid.getAdapter().getCount() == Math.min(all, 36), 5000));
        // Each extra pull covers one more page of 18. For example, with 50 users, one pull at n =
        // 50 brings the count to 50.
        for (int n = all; n > 36; n -= 18) {
            pull(main, 0, false);
            AppRunner.idle(500);
        }
        pull(main, 0, false);
        assertTrue(AppRunner.waitFor(() -> ShadowToast.showedToast("别拉了，已经到底了"), 5000));
        // A pull down reloads from the first page, so the count drops back to 18.
        pull(main, 0, true);
        assertTrue(AppRunner.waitFor(() -> grid.getAdapter().getCount() == 18, 5000));
    }

    @Test
    public void adBannerOpensTheAdsScreenOrPage() {
        MainActivity main = signIn();
        ViewPager slides = find((ViewGroup) pageRoot(main, 0).findViewById(R.id.banner), ViewPager.class);
        assertEquals(2, slides.getAdapter().getCount());
        AppRunner.idle(300);
        // Intents started during sign-in are drained, so the next intent read comes from a slide
        // click.
        while (nextIntent() != null) {
            continue;
        }
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < slides.getChildCount(); i++) {
            slides.getChildAt(i).performClick();
            Intent intent = nextIntent();
            // A missing URL extra is joined as the text "null". The list is sorted so the order of
            // the pager's children does not matter.
            opened.add(intent.getComponent().getShortClassName() + " " + intent.getStringExtra("URL"));
        }
        opened.sort(null);
        assertEquals(List.of(".view.activity.VipActivity null", ".view.activity.WebViewActivity /static/ads/2.html"), opened);
    }

    @Test
    public void topMeAsksUnverifiedWomenToVerifyThenCoolsDown() {
        MainActivity main = signIn();
        ViewPager pager = main.homeFragment.getView().findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        AppRunner.idle(500);
        Button top = pageRoot(main, 1).findViewById(R.id.btn_top);
        assertEquals(View.VISIBLE, top.getVisibility());

        top.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.verify_jump), ((TextView) ask.findViewById(R.id.tv_title)).getText().toString());
        while (nextIntent() != null) {
            continue;
        }
        ask.findViewById(R.id.btn_ok).performClick();
        assertEquals(VerifyActivity.class.getName(), nextIntent().getComponent().getClassName());

        // Marking the user verified in the stub must reach SystemConfig before the second tap, or
        // the verify prompt would show again.
        BackendStub.get().identify(SystemConfig.getMainUser().getUserId(), true);
        assertTrue(AppRunner.waitFor(() -> !SystemConfig.getMainUser().isNeedIden(), 5000));
        top.performClick();
        assertTrue(AppRunner.waitFor(() -> ShadowToast.showedToast("置顶成功"), 5000));
        AppRunner.idle(300);
        assertFalse(top.isEnabled());
        // The disabled button shows a countdown. 300 ms after the tap it reads 10:00 or a value
        // from 09:50 to 09:59.
        assertTrue(top.getText().toString(), top.getText().toString().matches("(09:5\\d|10:00)"));
        assertTrue(BackendStub.get().userByPhone(ME).get("topSelfCreateTime") != null);
    }

    @Test
    public void cityPickerOnTheNearTabShowsThatCity() {
        MainActivity main = signIn();
        View right = main.homeFragment.getView().findViewById(R.id.iv_right);
        ViewPager pager = main.homeFragment.getView().findViewById(R.id.view_pager);
        assertEquals(View.VISIBLE, right.getVisibility()); // recommended, for a woman: find boys
        pager.setCurrentItem(2);
        // The icon hides on tab 2 and is used on tab 3, the near tab.
        assertEquals(View.GONE, right.getVisibility());
        pager.setCurrentItem(3);
        GridView grid = grid(main, 3);
        AppRunner.waitFor(() -> grid.getAdapter().getCount() > 0, 5000);
        right.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker province = find((ViewGroup) picker.findViewById(R.id.optionspicker), NumberPicker.class);
        province.setValue(4); // 河北省, first city 石家庄市
        picker.findViewById(R.id.btnSubmit).performClick();
        // After picking 河北省 the near grid shows only the one user seeded in 石家庄市.
        assertTrue(AppRunner.waitFor(() -> names(grid).equals(List.of("男生13")), 5000));
    }

    /**
     * The page is the child fragment whose RoomSort argument equals the tab index. If that page
     * has not been created yet, get() throws.
     */
    private static View pageRoot(MainActivity main, int tab) {
        return main.homeFragment.getChildFragmentManager().getFragments().stream()
                .filter(f -> f.getArguments().getInt("RoomSort") == tab).findFirst().get().getView();
    }

    private static GridView grid(MainActivity main, int tab) {
        // The idle gives the pager time to create and lay out the page first.
        AppRunner.idle(300);
        return ((PullToRefreshGridView) pageRoot(main, tab).findViewById(R.id.pull_refresh_grid)).getRefreshableView();
    }

    /** What a pull of the grid past its end (up) or start (down) hands to the page. */
    @SuppressWarnings("unchecked")
    private static void pull(MainActivity main, int tab, boolean down) throws Exception {
        // The private mOnRefreshListener2 field of PullToRefreshBase is read and called directly.
        // The page gets the same callback a real pull would give, with no touch gesture. down true
        // asks for a refresh; false asks for the next page.
        PullToRefreshGridView view = pageRoot(main, tab).findViewById(R.id.pull_refresh_grid);
        java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2<GridView> l = (PullToRefreshBase.OnRefreshListener2<GridView>) f.get(view);
        if (down) {
            l.onPullDownToRefresh(view);
        } else {
            l.onPullUpToRefresh(view);
        }
    }

    private static List<String> names(GridView grid) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // In these grids the tv_age view holds the user's nickname, so the list gives names in
            // adapter order.
            l.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_age)).getText().toString());
        }
        return l;
    }

    /**
     * Depth-first search that returns the first view of the type, or null if there is none. A
     * matching subtree is searched a second time to return its result.
     */
    private static <T extends View> T find(ViewGroup root, Class<T> type) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (type.isInstance(v)) {
                return type.cast(v);
            }
            if (v instanceof ViewGroup && find((ViewGroup) v, type) != null) {
                return find((ViewGroup) v, type);
            }
        }
        return null;
    }

    /**
     * Removes and returns the oldest activity intent not read yet, or null when there is none.
     */
    private static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
