/*
 * Shows one paged feed of circle posts in a pull-to-refresh list. The "AlbumSort" argument picks
 * the filter, and each page is fetched with a LookFriendCircle post. Pull-down reloads from
 * scratch with no cursor, and pull-up appends the page that follows the last loaded item's id.
 * mListItems is the same list the AlbumAdpter draws, so every change is followed by
 * notifyDataSetChanged. Row callbacks handle likes, deletes, video chat, friend requests over the
 * websocket and gifts sent through a result from SendGiftDialog. An "AlbumChanged" event or
 * setNeedRefresh only sets isChanged, and onResume then does the reload; initView must run before
 * initData, because loading uses the views and client it creates.
 */
package com.brilanex.heartbeat.app.view.page;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.brilanex.heartbeat.app.MainActivity;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.adpter.AlbumAdpter;
import com.brilanex.heartbeat.app.adpter.TimestampTypeAdapter;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.FriendCircleOne;
import com.brilanex.heartbeat.app.jsonbean.FriendCircleResult;
import com.brilanex.heartbeat.app.jsonbean.UserBaseInfo;
import com.brilanex.heartbeat.app.jsonbean.define.StateEnum;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.net.http.HttpResponseCallback;
import com.brilanex.heartbeat.app.net.http.NetClient;
import com.brilanex.heartbeat.app.net.websocket.WSAction;
import com.brilanex.heartbeat.app.view.VideoChatViewActivity;
import com.brilanex.heartbeat.app.view.activity.AlbumContentActivity;
import com.brilanex.heartbeat.app.view.activity.PayActivity;
import com.brilanex.heartbeat.app.view.dialog.JumpActivityDialog;
import com.brilanex.heartbeat.app.websocket.IWebSocketPage;
import com.brilanex.heartbeat.app.widght.FloatText;
import com.brilanex.heartbeat.app.widght.SendGiftDialog;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumListPage extends BaseFragment {
    /**
     * sortType takes FOR_TIME 0, FOR_DISTANCE 1, FOR_FRIEND 2 or FOR_USER 3; loadInfo adds a
     * request filter only for distance (the user's city) and friend (isFriend=Y), so the other two
     * send none.
     */
    public static final int FOR_DISTANCE = 1;
    public static final int FOR_USER = 3;
    private int sortType;// 0:按时间，1:按距离，2：好友，3：个人
    public final static int FOR_TIME = 0;
    public final static int FOR_FRIEND = 2;// 显示我的好友

    private static final int LOAD_TASK_INIT = 0;
    private static final int LOAD_TASK_MORE = 1;
    private static final int LOAD_TASK_NEW = 2;
    NetClient netClient;
    IWebSocketPage wsClient;
    /**
     * Holds the most recently parsed response and is overwritten on each successful load.
     */
    FriendCircleResult mCircle;

    private PullToRefreshListView mPullListView;
    /**
     * Kept in server order, with new pages appended at the end; the id of the last element is the
     * cursor sent for the next page.
     */
    private LinkedList<FriendCircleOne> mListItems;
    private AlbumAdpter mAdapter;
    private TextView txt_NoConent;

    private MainActivity mainActivity;
    /**
     * Both this and maxPage are set to the server's total count on every successful load.
     */
    private int totalNum; // 总数
    private int maxPage;
    private Bundle arg;
    /**
     * Marks the list as stale; set by an event or setNeedRefresh and cleared by onResume once the
     * reload has been started.
     */
    private boolean isChanged;
    /**
     * The same page size is sent for a fresh load and for each appended page.
     */
    private int pageSize = 8;
    private FloatText mFloatText;
    /**
     * Carries the target user id from onWatchClicked across the SendGiftDialog round trip, so
     * giveGift knows who receives the gift.
     */
    private String watchUserId;

    /**
     * Runs on the main thread and matches "AlbumChanged" case-insensitively; it only sets a flag,
     * so the reload waits for the next onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChanged(String msg) {
        if (msg.equalsIgnoreCase("AlbumChanged")) {
            isChanged = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView reads "AlbumSort" from this bundle, so newInstance needs a bundle; if the key
        // is missing, getInt yields 0 and the page uses time order.
        arg = getArguments();
        // Registered here and unregistered in onDestroy, so events still arrive while the view is
        // torn down and rebuilt.
        EventBus.getDefault().register(this);
    }

    @Override
    public View initView() {
        // wsClient is needed by onAddFriendClicked and mainActivity by giveGift; if the host is
        // not of these types, the fields stay null.
        if (mContext instanceof IWebSocketPage) {
            wsClient = (IWebSocketPage) mContext;
        }

        if (mContext instanceof MainActivity) {
            mainActivity = (MainActivity) mContext;
        }
        netClient = new NetClient(getActivity());
        sortType = arg.getInt("AlbumSort");
        mRootView = getLayoutInflater().inflate(R.layout.view_listview_pull, null);
        txt_NoConent=mRootView.findViewById(R.id.tv_nocontent);
        mFloatText = new FloatText(mContext);
        mPullListView = (PullToRefreshListView) mRootView.findViewById(R.id.pull_refresh_list);
        mListItems = new LinkedList<>();

        // The adapter receives this same list instance, so changes made to mListItems later appear
        // once notifyDataSetChanged is called.
        mAdapter = new AlbumAdpter(mContext, mListItems, sortType);
        mPullListView.setAdapter(mAdapter);
        // Runs while the list is still empty, so the placeholder text view starts out visible.
        initViews();
        setOnListener();
        return mRootView;
    }

    @Override
    public void initData() {
        // The first load passes no cursor, so the list is replaced rather than extended.
        refreshData();
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Defers the reload to onResume, whereas immRefresh reloads at once.
     */
    public void setNeedRefresh() {
        isChanged = true;
    }

    public static AlbumListPage newInstance(Bundle args) {
        AlbumListPage fragment = new AlbumListPage();
        fragment.setArguments(args);
        return fragment;
    }

    public void immRefresh() {
        refreshData();
    }

    private void refreshData() {
        // A null cursor means "replace the whole list" in loadInfo's success handler.
        loadInfo(null);
    }

    private void loadMostData() {
        // 列表为空时没有最后一条，改为重新加载
        if (mListItems.isEmpty()) {
            refreshData();
            return;
        }
        // Example: with 8 items loaded, the id of the item at index 7 is sent as lastId, and the
        // server returns the posts that follow it.
        loadInfo(mListItems.get(mListItems.size() - 1).getId());
    }

    private void loadInfo(final String lastId) {
        RequestParams params = new RequestParams();
        if (sortType == AlbumListPage.FOR_DISTANCE) {
            // Filters by the city of the signed-in user held in SystemConfig.
            params.put("selCity", SystemConfig.getMainUser().getCity());
        } else if (sortType == AlbumListPage.FOR_FRIEND) {
            params.put("isFriend", "Y");
        }
        if (lastId != null) {
            params.put("lastId", lastId);
        }
        params.put("pageSize", pageSize);
        // The loading text appears only when nothing is on screen, so refreshing a populated list
        // keeps its rows visible.
        if (mListItems.size() == 0) {
            txt_NoConent.setVisibility(View.VISIBLE);
            txt_NoConent.setText("正在加载信息");
        }

        netClient.post(HttpAction.LookFriendCircle, params, new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                // Timestamp fields go through TimestampTypeAdapter, and other dates are parsed
                // with millisecond precision and a zone offset.
                Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter()).setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
                mCircle = gson.fromJson(data.toString(), FriendCircleResult.class);

                Log.w("AlbumListPage", "LoadNum = " + mCircle.getFriendCircleTotal() + ", current get number = " + mCircle.getFriendCircleList().length);

                maxPage = mCircle.getFriendCircleTotal();

                totalNum = mCircle.getFriendCircleTotal();

                // With a cursor, the page is appended; an empty page leaves the list unchanged and
                // shows a toast that the bottom has been reached.
                if (lastId != null) {
                    if (mCircle.getFriendCircleList().length > 0) {
                        mListItems.addAll(Arrays.asList(mCircle.getFriendCircleList()));
                    } else {
                        Utils.showShortToast(mContext, "别拉了，已经到底了");
                    }
                } else {
                    // Clearing first makes a refresh replace stale rows instead of duplicating
                    // them.
                    mListItems.clear();

                    if (mCircle.getFriendCircleList().length > 0) {
                        mListItems.addAll(Arrays.asList(mCircle.getFriendCircleList()));
                        txt_NoConent.setVisibility(View.GONE);
                    } else {
                        txt_NoConent.setVisibility(View.VISIBLE);
                        txt_NoConent.setText("暂无数据");
                    }
                }
                // The placeholder's final state depends only on the list size after this update:
                // an empty list shows no_content, replacing any text set above.
                mAdapter.notifyDataSetChanged();
                txt_NoConent.setVisibility(View.GONE);
                // Each callback path ends the pull indicator, otherwise the list would stay in its
                // refreshing state.
                mPullListView.onRefreshComplete();
                if (mListItems.size()>0){
                    txt_NoConent.setVisibility(View.GONE);
                }else {
                    txt_NoConent.setVisibility(View.VISIBLE);
                    txt_NoConent.setText(R.string.no_content);
                }
            }


            @Override
            public void onResponseFailure(String errorCode, String info) {
                // With nothing on screen, the server message goes into the placeholder; otherwise
                // a toast shows it and the loaded rows stay.
                if (mListItems.size() == 0) {
                    txt_NoConent.setVisibility(View.VISIBLE);
                    txt_NoConent.setText(info);
                } else {
                    Utils.showShortToast(getContext(), "提示：" + info);
                }
                mPullListView.onRefreshComplete();
            }

            @Override
            public void onTimeOut() {
                // A timeout changes neither the list nor the placeholder, and only stops the pull
                // indicator.
                Utils.showShortToast(mContext, getString(R.string.tip_load_time_out));
                mPullListView.onRefreshComplete();
            }
        });
    }


    /**
     * Applies any pending friend status from setFriendDone to the loaded items, then redraws; the
     * returned count is not used here.
     */
    public void refreshPage() {
        setFriendDone("");
        mAdapter.notifyDataSetChanged();
    }


    /**
     * The like view's tag holds the circle id. The request toggles the state: a null or INVALID
     * state asks for ACTIVITY, and any other state asks for INVALID. The server's reply, not the
     * requested value, is then written to both the model and the view.
     */
    private void likeFriendCircleOne(final View view) {
        final String circleId = (String) view.getTag();
        Log.w("likeFriendCircleOne", "点击的位置： circleId:" + circleId);

        RequestParams params = new RequestParams();
        params.put("friendCircleId", circleId);
        final FriendCircleOne one = findCircle(circleId);
        // If the circle is no longer in the loaded list, for example after a reload, no request is
        // sent.
        if (one == null) {
            return;
        }

        if (one.getLiked() == null || one.getLiked().equals(StateEnum.INVALID.getType())) {
            params.put("likedState", StateEnum.ACTIVITY.getType());
        } else {
            params.put("likedState", StateEnum.INVALID.getType());
        }

        netClient.post(HttpAction.LikedFriendCircle, params, new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                try {
                    // All three values are read before anything is written, so a missing key
                    // throws JSONException before the model changes and leads to the error toast.
                    int count = data.getInt("commentCount");
                    int likedCount = data.getInt("likedCount");
                    String newState = data.getString("likedState");
                    one.setLiked(newState);
                    one.setLikedCount(likedCount);

                    final TextView txt_praise = (TextView) view;
                    txt_praise.setText(String.format("%s %d", getString(R.string.album_opr_support), likedCount));
                    Drawable drawable = null;
                    if (newState.equals(StateEnum.ACTIVITY.getType())) {
                        drawable = getResources().getDrawable(R.drawable.support);
                        // The floating "+1" is shown only when the new state is liked.
                        mFloatText.setTextInfo("+1", mContext.getResources().getColor(R.color.red0), 30);
                        mFloatText.show(txt_praise);
                    } else {
                        drawable = getResources().getDrawable(R.drawable.support_no);
                    }
                    // setCompoundDrawables draws nothing unless the drawable has bounds, so its
                    // minimum size is set first.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    txt_praise.setCompoundDrawables(drawable, null, null, null);

                    Utils.showShortToast(mContext, getString(R.string.tip_load_done));
                } catch (JSONException e) {
                    Utils.showShortToast(mContext, getString(R.string.tip_load_err));
                }
            }

            @Override
            public void onResponseFailure(String errorCode, String info) {
                Utils.showShortToast(getContext(), "提示：" + info);
            }
        });
    }

    private void delFriendCircleOne(View view) {
        final String circleId = (String) view.getTag();
        // The item is looked up before the request and removed from the list only after the server
        // confirms the delete.
        final FriendCircleOne one = findCircle(circleId);
        RequestParams params = new RequestParams();
        params.put("friendCircleId", circleId);
        netClient.post(HttpAction.DelFriendCircle, params, new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                mListItems.remove(one);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onResponseFailure(String errorCode, String info) {
                Utils.showShortToast(getContext(), "提示：" + info);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.w(getClass().getSimpleName(), "onResume:");

        // The stale flag causes exactly one reload per resume and is then cleared.
        if (isChanged) {
            refreshData();
            isChanged = false;
        }
    }

    protected void initViews() {
        if (mListItems.size() > 0) {
            txt_NoConent.setVisibility(View.GONE);
        } else {
            txt_NoConent.setVisibility(View.VISIBLE);
        }
    }

    private void setOnListener() {

        // OnRefreshListener2 gives separate callbacks, so pull-down reloads and pull-up appends.
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMostData();
            }
        });
        mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("setOnItemClickListener", "posotion = " + position + "  id = " + id + "  mListItems.size = " + mListItems.size());
                // The refreshable ListView has a header row at position 0, so list positions sit
                // one above the mListItems index; position 1 is item 0.
                FriendCircleOne one = mListItems.get(position - 1);
                Log.e("setOnItemClickListener", "posotion = " + position + "  id = " + id + "  msgId = " + one.getId());

                Utils.start_Activity(getActivity(), AlbumContentActivity.class, new BasicNameValuePair("friendCircleId", one.getId()));
            }
        });

        mAdapter.setLikedListener(new AlbumAdpter.AlbumItemClickCallbcak() {
            @Override
            public void onVideoClicked(View v, int pos) {
                // The txt_support view carries the poster's user id as its tag and leads to the
                // video chat path; txt_like toggles a like instead.
                if (v.getId() == R.id.txt_support) {
                    final String userId = (String) v.getTag();
                    UserBaseInfo info = findUserInfo(userId);
                    // Female users need vipId 4 or more. Anyone else with vipId below 4 needs at
                    // least 200 coins, or the pay dialog opens. Example: vipId 2 with 150 coins
                    // gets the pay dialog, and vipId 2 with 500 coins starts the chat.
                    if (SystemConfig.getMainUser() != null && SystemConfig.getMainUser().isGirl() && SystemConfig.getMainUser().getVipId() < 4) {
                        Utils.showShortToast(getContext(), "只有vip3的主播才能发起视频聊天哦");
                    } else if (200 > SystemConfig.getMainUser().getTotalCoin() && SystemConfig.getMainUser().getVipId() < 4) {
                        JumpActivityDialog dialog = new JumpActivityDialog(mContext, getString(R.string.tip_money_leak), getString(R.string.opr_pay), PayActivity.class);
                        dialog.show();
                    } else {
                        Utils.start_Activity(getActivity(), VideoChatViewActivity.class, new BasicNameValuePair("nickName", info.getNickName()), new BasicNameValuePair("headicon", info.getHeadIconPath()), new BasicNameValuePair("sex", info.getSex()), new BasicNameValuePair("callPrice", "0"), new BasicNameValuePair("userId", info.getUserId()));
                    }
                } else if (v.getId() == R.id.txt_like) {
                    likeFriendCircleOne(v);
                }
            }

            @Override
            public void onWatchClicked(View v) {
                watchUserId = (String) v.getTag(); //注意这里是用户id
                // Request code 855 links this dialog to the handling in onActivityResult; the
                // prompt text is formatted from watch_send_ask.
                startActivityForResult(new Intent(mContext, SendGiftDialog.class).putExtra("titleIsCancel", true).putExtra("msg", String.format(getString(R.string.watch_send_ask), 1314)).putExtra("cancel", true), 855);
            }

            @Override
            public void onAddFriendClicked(View v) {
                final String userId = (String) v.getTag();
                Map<String, Object> params = new HashMap<>();
                params.put("targetId", userId);
                // The friend request goes out over the websocket, and the local state is set to
                // "A" right away without waiting for a reply.
                wsClient.sendText(WSAction.FriendApply.getType(), WSAction.FriendApply.getAction(), params);
                setUserFriendState(userId, "A");
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onDeleteClicked(View v) {
                delFriendCircleOne(v);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // A gift is sent only when the dialog with request code 855 returns RESULT_OK.
            if (requestCode == 855) {
                giveGift();
            }
        }
    }

    /**
     * Updates every loaded post by that user, because one user can appear in several rows.
     */
    private void setUserFriendState(String userId, String state) {
        for (FriendCircleOne one : mListItems) {
            if (one.getUserBaseInfo().getUserId().equals(userId)) {
                one.getUserBaseInfo().setIsFriend(state);
            }
        }
    }

    /**
     * Turns friendStatus "D" into isFriend "N" and "A" into "Y", counting each item changed; items
     * with other statuses are left as they are.
     */
    private int setFriendDone(String value) {
        int count = 0;
        for (FriendCircleOne one : mListItems) {
            if (one.getUserBaseInfo().getFriendStatus().equals("D")) {
                one.getUserBaseInfo().setIsFriend("N");
                count++;
            } else if (one.getUserBaseInfo().getFriendStatus().equals("A")) {
                one.getUserBaseInfo().setIsFriend("Y");
                count++;
            }
        }
        return count;
    }

    /**
     * Linear, case-insensitive search that returns the first match, or null when the id is not
     * loaded.
     */
    private FriendCircleOne findCircle(String id) {
        for (FriendCircleOne one : mListItems) {
            if (one.getId().equalsIgnoreCase(id)) {
                return one;
            }
        }
        return null;
    }

    /**
     * Returns the first post author whose id matches, or null; the video chat path reads fields
     * from the result.
     */
    private UserBaseInfo findUserInfo(String userId) {
        for (FriendCircleOne one : mListItems) {
            if (one.getUserBaseInfo().getUserId().equalsIgnoreCase(userId)) {
                return one.getUserBaseInfo();
            }
        }
        return null;
    }

    /**
     * Redraws a like change on the matching row only if it is on screen. The child index is offset
     * by one for the header row. Example: first visible position 3 and position 5 give index 2, so
     * child 3 is updated.
     */
    public void updateItemView(int position, String state, int likednum) {

        ListView list = mPullListView.getRefreshableView();
        int first = list.getFirstVisiblePosition();
        int index = position - first;
        if (index >= 0 && index + 1 < list.getChildCount()) {
            View view = list.getChildAt(index + 1);

            AlbumAdpter.ViewHolder holder = (AlbumAdpter.ViewHolder) view.getTag();
            holder.txt_praise.setText(String.format("%s %d", getString(R.string.album_opr_support), likednum));
            Drawable drawable = null;
            if (state.equals(StateEnum.ACTIVITY.getType())) {
                drawable = getResources().getDrawable(R.drawable.support);
                mFloatText.setTextInfo("+1", mContext.getResources().getColor(R.color.red0), 30);
                mFloatText.show(holder.txt_praise);
            } else {
                drawable = getResources().getDrawable(R.drawable.support_no);
            }
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.txt_praise.setCompoundDrawables(drawable, null, null, null);
        }

        // The model is updated even when the row is off screen, so the adapter draws the new state
        // when the row next appears.
        mListItems.get(position).setLiked(state);
    }

    public void giveGift() {
        RequestParams params = new RequestParams();
        params.put("targetId", watchUserId);
        params.put("presentId", "20004");
        params.put("num", 1);
        params.put("fromType", "1");

        // The loading dialog is shown before the request and dismissed in each of the three
        // callbacks.
        mainActivity.getLoadingDialog().show();
        netClient.post(HttpAction.GiftSend, params, new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                try {
                    // Each balance is parsed in its own try, so a missing key for one does not
                    // stop the other from being stored.
                    BigDecimal price = new BigDecimal(data.getDouble("buyCoin"));
                    SystemConfig.getMainUser().setBuyCoin(price);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

                try {
                    BigDecimal money = new BigDecimal(data.getDouble("profitCoin"));
                    SystemConfig.getMainUser().setProfitCoin(money);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

                mainActivity.dismissLoadingDialog();
                Utils.showShortToast(mContext, "赠送成功");
            }

            @Override
            public void onResponseFailure(String errorCode, String info) {
                mainActivity.dismissLoadingDialog();
                Utils.showShortToast(mContext, "提示：" + info);
            }

            @Override
            public void onTimeOut() {
                mainActivity.dismissLoadingDialog();
                Utils.showShortToast(mContext, "通信超时");
            }
        });
    }
}
