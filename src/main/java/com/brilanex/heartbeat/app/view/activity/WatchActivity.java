/*
 * Lists the WatchInfo records the server returns for a target user and lets the viewer send that
 * user a fixed gift. initData reads the target's id, nickname and, for other users, profile from
 * the launching Intent, and decides whether the page belongs to the signed-in user. loadData
 * refills mListItems, which WatchAdapter was given, and initView then redraws the heads, count,
 * title and empty tip from that list. The send button opens SendGiftDialog for a result, and a
 * confirmed result runs giveGift, which updates the signed-in user's coin balances held in
 * SystemConfig.
 */
package com.brilanex.heartbeat.app.view.activity;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.adpter.TimestampTypeAdapter;
import com.brilanex.heartbeat.app.adpter.WatchAdapter;
import com.brilanex.heartbeat.app.common.BitmapUtil;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.UserBaseInfo;
import com.brilanex.heartbeat.app.jsonbean.WatchInfo;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.net.http.HttpResponseCallback;
import com.brilanex.heartbeat.app.view.BaseActivity;
import com.brilanex.heartbeat.app.widght.PopupHeart.FavourLayout;
import com.brilanex.heartbeat.app.widght.SendGiftDialog;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.LinkedList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 观赏
 * 
 */
public class WatchActivity extends BaseActivity implements View.OnClickListener {
    private ImageView              img_head_left;
    private ImageView              img_head_right;
    private View                   btn_watch;
    private FavourLayout           favourLayout;
    private TextView               txt_watch_total;
    private PullToRefreshListView  mPullListView;
    private TextView               txt_NoConent;
    /**
     * WatchAdapter is built over this same list instance in initControl. A change to it only shows
     * in the rows after notifyDataSetChanged, which initView calls. Item 0 also supplies the
     * right-hand head image.
     */
    private LinkedList<WatchInfo>  mListItems     = new LinkedList<WatchInfo>();
    private WatchAdapter           mAdapter;
    /**
     * True when the Intent's userId equals the signed-in user's id. It hides the send button,
     * picks the "me" wording, and makes the left head show the signed-in user instead of
     * mUserInfo.
     */
    private boolean                isSelf;
    private String                 lookId, lookName;
    /**
     * Only filled when isSelf is false. initView and the left-head click read it only in that
     * case.
     */
    private UserBaseInfo           mUserInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is inflated before super.onCreate, so any view lookup made while the base
        // class is being created already finds these views.
        setContentView(R.layout.activity_watch);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initControl() {
        txt_back.setVisibility(View.VISIBLE);

        img_head_left = (ImageView) findViewById(R.id.iv_head_left);
        img_head_right = (ImageView) findViewById(R.id.iv_head_right);

        txt_watch_total = (TextView) findViewById(R.id.tv_number);
        txt_NoConent = (TextView) findViewById(R.id.tv_nocontent);
        mPullListView = (PullToRefreshListView) this
                .findViewById(R.id.pull_refresh_list);
        // The adapter is handed mListItems, so loadData only has to refill that list, and initView
        // then notifies the adapter.
        mAdapter = new WatchAdapter(context, mListItems);
        mPullListView.setAdapter(mAdapter);

        favourLayout = (FavourLayout) findViewById(R.id.favout_layout);

        btn_watch = findViewById(R.id.btn_watch);

        // 开始播放心跳
        ImageView heart = (ImageView) findViewById(R.id.iv_heart);
        // The heart animation starts as soon as the controls are set up, before any data has
        // loaded.
        Animator heartjump = AnimatorInflater.loadAnimator(WatchActivity.this,
                R.anim.heart_jump);
        heartjump.setTarget(heart);
        heartjump.start();
    }

    @Override
    protected void initView() {
        // With at least one record, the empty tip is hidden, the count goes through the watch_num
        // format, and the first record's user fills the right head. For example, three records
        // give a count of 3 and the head of record 0.
        if (mListItems.size() > 0) {
            txt_NoConent.setVisibility(View.GONE);
            txt_watch_total.setText(String.format(getString(R.string.watch_num),
                    mListItems.size()));
            BitmapUtil.autoPlaceHead(context, img_head_right, mListItems.get(0).getUserBaseInfo());
            //加载自己头像 或 已查看用户头像
            if (isSelf)
                BitmapUtil.autoPlaceHead(context, img_head_left,
                        SystemConfig.getMainUser()
                        .getHeadIconPath(), SystemConfig.getMainUser().getSex());
            else
                BitmapUtil.autoPlaceHead(context, img_head_left,
                        mUserInfo);

        } else {

            // With no records, the empty tip is shown and the count line takes the self or other
            // wording. The head images are left as they were.
            txt_NoConent.setVisibility(View.VISIBLE);
            txt_NoConent.setText(R.string.no_content);

            if (isSelf) {
                txt_watch_total.setText(R.string.watch_none_me);
            } else {
                txt_watch_total.setText(R.string.watch_none);
            }
        }

        // Runs in both branches. The send button and title depend only on isSelf, and the target's
        // nickname is filled into the title for other users.
        if (isSelf) {
            btn_watch.setVisibility(View.GONE);
            txt_title.setText(R.string.watch_title);
        } else {
            btn_watch.setVisibility(View.VISIBLE);
            txt_title.setText(String.format(getString(R.string.watch_title_other),
                    lookName));
        }

        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        lookId = intent.getStringExtra("userId");
        lookName = intent.getStringExtra("nickName");
        // If the userId extra is missing, lookId is null and equals returns false, so the page
        // treats the target as another user.
        isSelf = SystemConfig.getMainUser().getUserId().equals(lookId);
        if(!isSelf)
            mUserInfo = (UserBaseInfo)intent.getSerializableExtra("userData");
    }

    @Override
    protected void loadDataOnVisible() {
	    // Each time the base class reports the page visible, the whole list is fetched again.
	    super.loadDataOnVisible();
	    loadData();
    }

    @Override
    protected void setListener() {
        txt_back.setOnClickListener(this);
        img_right.setOnClickListener(this);
        img_head_left.setOnClickListener(this);
        img_head_right.setOnClickListener(this);
        btn_watch.setOnClickListener(this);

        mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The pull-to-refresh ListView puts a header row at position 0, so list positions
                // run one ahead of mListItems indices. Tapping position 1 opens the user of record
                // 0.
                WatchInfo info = mListItems.get(position - 1);
                Utils.start_Activity(context, UserInfoActivity.class,
                        new BasicNameValuePair("userId", info.getUserBaseInfo().getUserId()));
            }
        });

        // Both pull directions call the same full reload. There is no paging, and loadData
        // replaces the whole list.
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // 下拉
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                loadData();
            }

            // 上啦
            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                loadData();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Activity.onTouchEvent only receives events that no child view consumed. Each of those
        // (down, move, up) adds a floating heart to favourLayout while at least one record exists.
        if (mListItems.size() > 0)
            favourLayout.addView();
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                Utils.finish(this);
                break;
            // Both head clicks do nothing while the list is empty, matching initView, which only
            // fills the heads when records exist.
            case R.id.iv_head_left:
                if (mListItems.size() > 0)
                    Utils.start_Activity(context, UserInfoActivity.class,
                            new BasicNameValuePair("userId", isSelf
                                    ? SystemConfig.getMainUser().getUserId()
                                    : mUserInfo.getUserId()));
                break;
            case R.id.iv_head_right:
                if (mListItems.size() > 0)
                    Utils.start_Activity(context, UserInfoActivity.class,
                            new BasicNameValuePair("userId", mListItems.get(0).getUserBaseInfo().getUserId()));
                break;
            case R.id.btn_watch:
                // Request code 855 ties the dialog's answer to onActivityResult. The question text
                // comes from watch_send_ask formatted with the number 1314.
                startActivityForResult(new Intent(getBaseContext(), SendGiftDialog.class)
                        .putExtra("titleIsCancel", true)
                        .putExtra("msg", String.format(
                                getString(R.string.watch_send_ask), 1314))
                        .putExtra("cancel", true), 855);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the 855 dialog sends the gift. Any other result sends nothing.
        if(requestCode == 855 && resultCode == RESULT_OK){
            giveGift();
        }
    }

    private void loadData() {
        RequestParams params = new RequestParams();
        // The empty-content view shows the loading tip until a response replaces it. On success,
        // initView hides it again if records arrived.
        txt_NoConent.setVisibility(View.VISIBLE);
        txt_NoConent.setText(R.string.tip_load_refresh);
        params.put("targetId", lookId);
        netClient.post(HttpAction.WatchLoad,
                params,
                new HttpResponseCallback() {

                    @Override
                    public void onResponseSuccess(JSONObject data) {
                        // Gson gets TimestampTypeAdapter for Timestamp fields and an ISO-style
                        // date pattern, so date strings inside each item can be parsed into
                        // WatchInfo.
                        Gson gson = new GsonBuilder()
                                .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                                .create();
                        try {
                            JSONArray array = data.getJSONArray("list");
                            // The list is cleared only after "list" was found, so a reply without
                            // that key throws before the existing records are touched. Each
                            // element is parsed from its string form, and null results are
                            // skipped.
                            mListItems.clear();
                            int len = array.length();
                                for (int i = 0; i < len; i++) {
                                    WatchInfo info = gson.fromJson(array.getString(i), WatchInfo.class);
                                    if (info != null)
                                        mListItems.add(info);
                                }
                            // initView runs only if the whole array parsed. Any exception skips
                            // it, but the refresh indicator below is still closed.
                            initView();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        mPullListView.onRefreshComplete();
                    }

                    @Override
                    public void onResponseFailure(String errorCode, String info) {
                        dismissLoadingDialog();
                        // The server message is toasted, the empty view switches to the error
                        // text, and the indicator is closed so the list can be pulled again.
                        Utils.showShortToast(getBaseContext(), "提示：" + info);
                        txt_NoConent.setText(R.string.tip_load_err);

                        mAdapter.notifyDataSetChanged();
                        mPullListView.onRefreshComplete();
                    }

                    @Override
                    public void onTimeOut() {
                        // A timeout only closes the indicator and shows the timeout text. The list
                        // keeps its previous records.
                        mPullListView.onRefreshComplete();

                        mAdapter.notifyDataSetChanged();
                        txt_NoConent.setText(R.string.tip_load_time_out);
                    }
                });
    }

    /**
     * Sends one gift with a fixed present id, count 1 and source type "2" to the target user. The
     * loading dialog stays up until a reply arrives.
     */
    public void giveGift() {
        RequestParams params = new RequestParams();
        params.put("targetId", lookId);
        params.put("presentId", "20004");
        params.put("num", 1);
        params.put("fromType", "2");
        getLoadingDialog().show();
        netClient.post(HttpAction.GiftSend,
                params,
                new HttpResponseCallback() {
                    @Override
                    public void onResponseSuccess(JSONObject data) {

                        BigDecimal value;
                        // Each balance is read in its own try, so a missing buyCoin still lets
                        // profitCoin update, and an absent field leaves that balance unchanged.
                        // new BigDecimal(double) keeps the double's exact binary value, so 10.1
                        // becomes a long expansion rather than exactly 10.1.
                        try {
                            value = new BigDecimal(data.getDouble("buyCoin"));
                            SystemConfig.getMainUser().setBuyCoin(value);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            value = new BigDecimal(data.getDouble("profitCoin"));
                            SystemConfig.getMainUser().setProfitCoin(value);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        getLoadingDialog().dismiss();
                        showLongToast("赠送成功");
                    }

                    @Override
                    public void onResponseFailure(String errorCode, String info) {
                        // On failure the dialog closes and the server message is toasted. Balances
                        // are not touched.
                        dismissLoadingDialog();
                        Utils.showShortToast(getBaseContext(), "提示：" + info);
                    }
                });
    }
}
