/*
 * Shows a paged grid of user covers for one sort type, with an ad banner above it and, on the
 * activity tab, a "top me" button with a cooldown. initView reads the sort type, builds the banner
 * from DataConfig ads, binds RoomAdpter to mListItems and wires the listeners, and initData then
 * starts the first load. loadInfo picks an endpoint by sort type and posts 1-based pageNum and
 * pageSize. A refresh replaces the rows and resets paging, and a pull-up appends the next page.
 * Pressing the top button posts TopMe, stores the returned start time and cooldown on the main
 * user, and starts ProgressRunable, which sends countdown text to stateHandler on the main thread.
 */
package com.brilanex.heartbeat.app.view.page;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.RequestParams;
import com.brilanex.heartbeat.app.DataConfig;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.adpter.RoomAdpter;
import com.brilanex.heartbeat.app.adpter.TimestampTypeAdapter;
import com.brilanex.heartbeat.app.common.GlideImageLoader;
import com.brilanex.heartbeat.app.common.StringUtil;
import com.brilanex.heartbeat.app.common.UIUtils;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.AdsInfo;
import com.brilanex.heartbeat.app.jsonbean.RoomInfo;
import com.brilanex.heartbeat.app.net.AddrUtils;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.net.http.HttpResponseCallback;
import com.brilanex.heartbeat.app.net.http.NetClient;
import com.brilanex.heartbeat.app.view.activity.UserInfoActivity;
import com.brilanex.heartbeat.app.view.activity.VerifyActivity;
import com.brilanex.heartbeat.app.view.dialog.JumpActivityDialog;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomListPage extends BaseFragment implements View.OnClickListener, OnBannerListener {




    /**
     * Sort types come from the "RoomSort" argument, choose the endpoint in loadInfo, and are
     * passed to the adapter.
     */
    public static final int FOR_AITALITY = 1;
    public static final int FOR_NEW = 2;
    public static final int FOR_RECOMMEND = 0;
    public static final int FOR_NEAR = 3;
    public static final int FOR_FRIEND = 4;

    private static final int LOAD_TASK_INIT = 0;
    private static final int LOAD_TASK_MORE = 1;
    private static final int LOAD_TASK_NEW = 2;

    private static int PAGER_TIOME = 20000;

    private PullToRefreshGridView mPullListView;
    private RoomAdpter mAdapter;
    private String city;

    /**
     * True between sending a load and its success, failure or timeout callback.
     */
    private boolean isOnLoad;


    private int roomSrotType;

    private Bundle arg;
    private TextView txt_NoConent;

    /**
     * Only the FOR_NEAR request uses this; a null or empty value falls back to the main user's
     * city.
     */
    private String selCity;

    NetClient netClient;
    protected String TAG = getClass().getSimpleName();
    private Button btn_top;
    /**
     * Replaced with a fresh list in initView, and the adapter is bound to that list.
     */
    private LinkedList<RoomInfo> mListItems = new LinkedList<RoomInfo>();
    private Thread topCdThread;
    private Handler mHandler;
    /**
     * Counts the pages loaded so far; the request asks for pageIndex + 1.
     */
    private int pageIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arg = getArguments();
        // netClient is created here, so setTopMe and loadInfo rely on onCreate having run.
        netClient = new NetClient(getActivity());
    }

    @Override
    public View initView() {
        roomSrotType = arg.getInt("RoomSort");
        city = arg.getString("city");

        mRootView =	getLayoutInflater().inflate(R.layout.view_room, null);
        txt_NoConent = (TextView) mRootView.findViewById(R.id.tv_nocontent);
        mPullListView = (PullToRefreshGridView) mRootView.findViewById(R.id.pull_refresh_grid);

        Banner banner = (Banner) mRootView.findViewById(R.id.banner);
        //设置Banner

        if(DataConfig.getInstance()!=null&&DataConfig.getInstance().getAdsConfigList()!=null){
            // titles and urlList are filled in the same order, so index i of each refers to the
            // same ad; this matches the index check in OnBannerClick.
            List<String> titles= new ArrayList<>();
            List<String> urlList= new ArrayList<>();
            for(AdsInfo info:DataConfig.getInstance().getAdsConfigList()){
                titles.add(info.getDescript());
                urlList.add(AddrUtils.getRootURL_Domain()+info.getPhotoPath());
            }
                // Slides change every 4000 ms.
                banner.setDelayTime(4000);
                banner.setImages(urlList)
                    .setBannerTitles(titles)
                    .setBannerStyle(0)
                    .setImageLoader(new GlideImageLoader())
                    .setOnBannerListener(this)
                    .start();
        }

        mListItems = new LinkedList<RoomInfo>();
        mAdapter = new RoomAdpter(mContext, mListItems, roomSrotType);
        mPullListView.setAdapter(mAdapter);

        btn_top = (Button) mRootView.findViewById(R.id.btn_top);
        // Built before initViews, because initViews may start ProgressRunable, which posts to
        // mHandler.
        mHandler = new stateHandler(this);

        initViews();
        setOnListener();

        return mRootView;
    }

    @Override
    public void initData() {
        loadInfo(true);
    }


    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy:" + roomSrotType);
        super.onDestroy();
    }

    public static RoomListPage newInstance(Bundle args){
        RoomListPage fragment = new RoomListPage();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    // 初始化控件
    protected void initViews() {
        // mListItems was just replaced with an empty list, so on this call the tip is shown.
        if (mListItems.size() > 0){
            txt_NoConent.setVisibility(View.GONE);
        }else{
            txt_NoConent.setVisibility(View.VISIBLE);
        }

        // The top button is visible only on the FOR_AITALITY tab, and only when the main user is a
        // girl.
        if (roomSrotType == FOR_AITALITY){
            if (SystemConfig.getMainUser() != null && SystemConfig.getMainUser().isGirl())
                btn_top.setVisibility(View.VISIBLE);
            else
                btn_top.setVisibility(View.GONE);
        }else{
            btn_top.setVisibility(View.GONE);
        }

        // Resumes the countdown when the cooldown has not run out, e.g. created at 100000 ms with
        // a 60000 ms cooldown and now 130000 ms: 30000 < 60000, so the thread starts with about 30
        // s left.
        if (SystemConfig.getMainUser() != null && System.currentTimeMillis() - SystemConfig.getMainUser().getTopSelfCreateTime() < SystemConfig.getMainUser().getTopSelfCD()){
            topCdThread = new Thread(new ProgressRunable());
            topCdThread.start();
        }
    }


    private void setOnListener(){
        btn_top.setOnClickListener(this);
        // Pulling down reloads from the first page, and pulling up requests the next page.
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                loadInfo(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                loadInfo(false);

            }
        });
        //注册列表项选择监听器
        mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item view's tag is the adapter's ViewHolder, which supplies the userId
                // passed to UserInfoActivity.
                RoomAdpter.ViewHolder holder = (RoomAdpter.ViewHolder)view.getTag();
                Utils.start_Activity(getActivity(), UserInfoActivity.class,
                        new BasicNameValuePair("userId",holder.getUserId()));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_top:
                // A user who still needs identity verification gets a dialog leading to
                // VerifyActivity instead of the TopMe request.
                if (SystemConfig.getMainUser().isNeedIden()) {
                    JumpActivityDialog dialog = new JumpActivityDialog(mContext, getString(R.string.verify_jump), null, VerifyActivity.class);
                    dialog.setSubTitle(getString(R.string.verify_jump_sub));
                    dialog.show();
                }else{
                    setTopMe();
                }
                break;
        }
    }

    private void setTopMe(){

        RequestParams params = new RequestParams();

        // TopMe is posted with no parameters, and the server reply carries the result together
        // with the cooldown data.
        netClient.post(HttpAction.TopMe, params, new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                try {
                    boolean isOk = data.getBoolean("topResult");

                    // The begin time is parsed with the same pattern Gson uses for the room lists.
                    // A ParseException stops the handler before the user's cooldown fields are
                    // updated.
                    String topSelfCreateTime = data.getString("topselfBeginTime");
                    DateFormat sdf=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                    Date date = sdf.parse(topSelfCreateTime);

                    int topSelfCD = data.getInt("topSelfCD");
                    if (isOk){

                        Utils.showShortToast(mContext, "置顶成功");
                        // Reloading from the first page lets the grid show the new ordering.
                        loadInfo(true);
                    }else{
                        Utils.showShortToast(mContext, "置顶失败，已同步");
                    }
                    // The time and cooldown are stored whether or not the top succeeded, and the
                    // countdown thread restarts from them.
                    SystemConfig.getMainUser().setTopSelfCreateTime(new Timestamp(date.getTime()));
                    SystemConfig.getMainUser().setTopSelfCD(topSelfCD);

                    topCdThread = new Thread(new ProgressRunable());
                    topCdThread.start();
                } catch (JSONException ex) {
                    ex.printStackTrace();
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onResponseFailure(String errorCode, String info) {
                Utils.showShortToast(mContext, "提示：" + info);

            }
        });
    }

    //轮播图监听
    @Override
    public void OnBannerClick(int position) {
        // Skips positions that fall outside the current ads list.
        if (position<DataConfig.getInstance().getAdsConfigList().size()){
            AdsInfo ad =DataConfig.getInstance().getAdsConfigList().get(position);
            Utils.start_ActivityForAds(getActivity(),ad);
        }

    }



    private void loadInfo(boolean isRresh) {

        RequestParams params = new RequestParams();
        // A load already in progress only has its refresh indicator completed here; the new
        // request is still sent.
        if (isOnLoad) {
            mPullListView.onRefreshComplete();
        }

        if (isRresh) {
            pageIndex = 0;
        }
        // pageNum is 1-based: a refresh sets pageIndex to 0 and asks for page 1, a success raises
        // pageIndex to 1, and the next pull-up asks for page 2, each page being 18 items.
        params.put("pageNum", pageIndex + 1);
        params.put("pageSize", 18);
        isOnLoad = true;
        // The loading text appears only when the grid is empty; otherwise the tip is hidden so
        // existing rows stay visible.
        if (mListItems.size()==0){//只有第一次加载的时候提示
            txt_NoConent.setVisibility(View.VISIBLE);
            txt_NoConent.setText("正在加载信息");
        }else {
            txt_NoConent.setVisibility(View.GONE);

        }

        // FindUserCover is kept for any sort type that matches none of the branches below.
        HttpAction action = HttpAction.FindUserCover;

        if (roomSrotType == FOR_AITALITY) {
            action = HttpAction.FindUserCoverActivity;

        }else if(roomSrotType == FOR_RECOMMEND){
            action = HttpAction.FindUserCoverRecommend;

        } else if(roomSrotType == FOR_NEW){
            action = HttpAction.FindUserCoverNew;

        } else if (roomSrotType == FOR_NEAR){
            action = HttpAction.FindUserCoverNear;
            if (StringUtil.isNull(selCity))
                params.put("selCity", SystemConfig.getMainUser().getCity());
            else
                params.put("selCity", selCity);
        } else if(roomSrotType == FOR_FRIEND){
            action = HttpAction.FindUserCoverFriend;

        }

        netClient.post(action, params, new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject data) {

                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
                List<RoomInfo> newList = new ArrayList<>();

                try {
                    JSONArray userList = data.getJSONArray("userList");

                    int len = userList.length();
                    for (int i = 0; i < len; i++) {
                        RoomInfo room = gson.fromJson(userList.get(i).toString(), RoomInfo.class);
                        newList.add(room);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

                // A refresh replaces all rows, even with an empty result; a pull-up appends, and
                // an empty page only shows the end-of-list toast.
                if (isRresh){

                    mListItems.clear();
                    if (newList.size() > 0){
                        mListItems.addAll(newList);
                    }

                }else{
                    if (newList.size() > 0){
                        mListItems.addAll(newList);
                    }else{
                        Utils.showShortToast(mContext, "别拉了，已经到底了");
                    }
                }

                mAdapter.notifyDataSetChanged();
                mPullListView.onRefreshComplete();
                if (mListItems.size() > 0){
                    txt_NoConent.setVisibility(View.GONE);
                }else{
                    txt_NoConent.setVisibility(View.VISIBLE);
                    txt_NoConent.setText(R.string.no_content);
                }
                isOnLoad = false;
                // The page counter rises only on success, so after a failure or timeout the next
                // pull-up asks for the same page again.
                pageIndex++;
            }

            @Override
            public void onResponseFailure(String errorCode, String info) {
                if (mListItems.size() == 0){
                    txt_NoConent.setVisibility(View.VISIBLE);
                    txt_NoConent.setText(R.string.tip_load_err);
                }else{
                    txt_NoConent.setVisibility(View.GONE);
                }

                Utils.showShortToast(mContext, "提示：" + info);
                mPullListView.onRefreshComplete();
                isOnLoad = false;
            }

            @Override
            public void onTimeOut(){
                mPullListView.onRefreshComplete();
                if (mListItems.size() == 0){
                    txt_NoConent.setVisibility(View.VISIBLE);
                    txt_NoConent.setText(R.string.tip_load_time_out);
                }else{
                    txt_NoConent.setVisibility(View.GONE);
                }

                isOnLoad = false;
            }
        });
    }

    public void setSelCity(String str){

        selCity = str;
        // Clearing first makes loadInfo show the loading tip for the new city.
        mListItems.clear();
        loadInfo(true);
    }

    /**
     * Runs on the thread that created it and updates btn_top according to msg.what: 0 disables the
     * button, 1 re-enables it with its label, 2 shows the countdown text in msg.obj. The page is
     * held weakly, so messages that arrive after the page is collected are dropped.
     */
    static class stateHandler extends Handler
    {
        WeakReference<RoomListPage> mPage;

        stateHandler(RoomListPage page)
        {
            mPage = new WeakReference<>(page);
        }

        @Override
        public void handleMessage(Message msg)
        {
            RoomListPage page = mPage.get();
            if (page == null) {
                return;
            }



            switch (msg.what){
                case 0:
                    page.btn_top.setEnabled(false);
                    break;
                case 1:
                    UIUtils.setRoundButtonEnabled(page.mContext, page.btn_top,true);
                    page.btn_top.setEnabled(true);
                    page.btn_top.setText("置顶");
                    break;
                case 2:
                    page.btn_top.setText((String)msg.obj);
                    break;
            }


        }
    }



    /**
     * Runs on a background thread started by initViews or setTopMe. It disables the button, then
     * sends the remaining time about every 90 ms until start time plus cooldown has passed, then
     * re-enables the button.
     */
    class ProgressRunable implements Runnable {
        @Override
        public void run() {

            mHandler.sendEmptyMessage(0);
            while (System.currentTimeMillis() < SystemConfig.getMainUser().getTopSelfCreateTime() + SystemConfig.getMainUser().getTopSelfCD()) {
                // Remaining whole seconds, e.g. 125000 ms left gives 125, which the next line
                // formats as "02:05".
                long cd = (SystemConfig.getMainUser().getTopSelfCD() - (System.currentTimeMillis() - SystemConfig.getMainUser().getTopSelfCreateTime()))/1000;

                String str = String.format("%02d:%02d", (cd / 60), (cd % 60));
                if (mHandler == null)
                    return;
                Message msg = new Message();
                msg.what = 2;
                msg.obj = str;
                mHandler.sendMessage(msg);
                try {
                    Thread.sleep(90);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            mHandler.sendEmptyMessage(1);
        }
    }

}
