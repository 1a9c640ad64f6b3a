/*
 * Main tabbed screen: it shows five page fragments in one container and swaps them by hiding the
 * current one and showing the chosen one. It also receives server pushes from the WebSocket
 * connection and routes each one by its type and opera. Those pushes update the chat records, the
 * shared main user held in SystemConfig, the tab badges and the system notifications, and they
 * refresh whichever tab is visible. initControl must run before initView, switchPage or onKeyDown.
 * These methods index into fragmentList, imagebuttons and textviews, which only initControl
 * creates. The screen also asks for missing runtime permissions on every start and replays a
 * pending call intent kept in SystemConfig.undoIntent.
 */
package com.brilanex.heartbeat.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.brilanex.heartbeat.app.adpter.TimestampTypeAdapter;
import com.brilanex.heartbeat.app.chat.ChatMsgType;
import com.brilanex.heartbeat.app.chat.ChatRecordsMgr;
import com.brilanex.heartbeat.app.common.DateUtils;
import com.brilanex.heartbeat.app.common.NetUtil;
import com.brilanex.heartbeat.app.common.SoundPlayUtils;
import com.brilanex.heartbeat.app.common.TipUtils;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.CallInviterInfo;
import com.brilanex.heartbeat.app.jsonbean.GoodInfo;
import com.brilanex.heartbeat.app.net.websocket.CommonResponseEntity;
import com.brilanex.heartbeat.app.net.websocket.WSAction;
import com.brilanex.heartbeat.app.util.NumberUtils;
import com.brilanex.heartbeat.app.view.BaseActivity;
import com.brilanex.heartbeat.app.view.VideoChatViewActivity;
import com.brilanex.heartbeat.app.view.VoiceChatViewActivity;
import com.brilanex.heartbeat.app.view.activity.GiftRecordActivity;
import com.brilanex.heartbeat.app.view.activity.WelcomeActivity;
import com.brilanex.heartbeat.app.view.fragment.Fragment_Appoint;
import com.brilanex.heartbeat.app.view.fragment.Fragment_Dynamic;
import com.brilanex.heartbeat.app.view.fragment.Fragment_Home;
import com.brilanex.heartbeat.app.view.fragment.Fragment_Me;
import com.brilanex.heartbeat.app.view.fragment.Fragment_Msg;
import com.brilanex.heartbeat.app.websocket.ErrorResponse;
import com.brilanex.heartbeat.app.websocket.Response;
import com.brilanex.heartbeat.app.ws.WSHelper;

import gallery.demo.com.gallery.view.GalleryView;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab positions are shared by fragmentList, imagebuttons and textviews through the PAGE_*
 * constants. Server pushes arrive through onMessageResponse and gallery clicks arrive through the
 * EventBus subscriber onEvent.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * getClass() is resolved at runtime, so a subclass logs under its own simple name rather than
     * MainActivity.
     */
    protected String TAG = getClass().getSimpleName();

    /**
     * Holds a PAGE_* value and is valid only between 0 and 4, because it indexes the three
     * parallel arrays directly.
     */
    private int currentTabIndex; // 当前fragment的index
    /**
     * Set by onTabClicked; a view id that matches no case leaves the previous value, so that click
     * re-selects the last chosen tab.
     */
    private int index;
    /**
     * Order is home, dynamic, appoint, msg, me, which must match PAGE_HOME through PAGE_ME and the
     * icon and label arrays.
     */
    private Fragment[] fragmentList;
    private ImageView[] imagebuttons;
    private TextView[] textviews;

    /**
     * Public so that other code can reach these two fragments; onMessageResponse refreshes
     * chatfragment when a new message arrives while the app is visible.
     */
    public Fragment_Home homeFragment;
    public Fragment_Msg chatfragment;
    private Fragment_Appoint appointfragment;
    private Fragment_Me meFragment;
    private Fragment_Dynamic dynamicFragment;


    private GalleryView photoGalleryView;

    /**
     * Badge that TipUtils drives under the key "Chat"; the FriendApplyNotify branch also writes it
     * directly with the unread count.
     */
    public TextView unreaMsgdLabel;

    private FragmentManager fragmentManager;
    private boolean isTipModifyPwd;

    /**
     * Most recent incoming-call intent; while the screen is locked it is also stored in
     * SystemConfig.undoIntent so that onStart can launch it.
     */
    private Intent mInviteIntent;

    /**
     * Notification ids: a second notification with the same id replaces the first. Gift
     * notifications reuse NotifyID_NewMsg, so a gift and a chat message replace each other.
     */
    public static final int NotifyID_GetAccount = 1001;
    public static final int NotifyID_NewMsg = 1002;
    /**
     * Cancelled by the CancelRoom and CloseRoom branches when the caller ends the call.
     */
    private static final int NotifyID_Call = 1003;
    public static final int NotifyID_Visitor = 1004;

    /**
     * Indices into fragmentList, imagebuttons and textviews; switchPage accepts only these values.
     */
    public static final int PAGE_HOME = 0;
    public static final int PAGE_DYNAMIC = 1;
    public static final int PAGE_APPOINT = 2;
    public static final int PAGE_MSG = 3;
    public static final int PAGE_ME = 4;
    /**
     * Request code for the single batch request made by getPersimmions.
     */
    private static final int REQUEST_LOCATION = 998;

    private String permissionInfo;

    public static final int ONOPEN = 0;
    public static final int ONMESSEGE = 1;
    public static final int ONMESSEGELIST = 2;
    public static final int ONCLOSE = -1;

    /**
     * Time of the last back press on the home tab. Starting at 0 makes the first press always
     * exceed the 2000 ms window and show the hint.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before the content view is inflated, so the window draws the system bar backgrounds
        // from the start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        setContentView(R.layout.activity_main);
        // The layout is set before super.onCreate, so views already exist when the base class
        // starts. If the socket is not connected, a new one is created from the main user's phone
        // number and token, which requires a logged-in main user.
        super.onCreate(savedInstanceState);

        // 如果没有连接
        if (!WSHelper.getInstance().isConnected()) {
            // 创建WS实例
            ((AppContext) getApplication()).initWebSocket( SystemConfig.getMainUser().getPhoneNumber(),
                    SystemConfig.getMainUser().getTokenId() );
        }

        // When the system recreates the activity, it restores the old fragments under their tags.
        // Those copies are removed so that only the fresh instances built in initControl live in
        // the container.
        fragmentManager = getSupportFragmentManager();
        if ( savedInstanceState!= null ) {
            Log.e( TAG, "onCreate: app crashed, Activity recreate, savedInstanceState isn't null" );
            Fragment fragmentHome = fragmentManager.findFragmentByTag("fragment_home");
            Fragment fragmentMoments = fragmentManager.findFragmentByTag("fragment_moments");
            Fragment fragmentAppoint = fragmentManager.findFragmentByTag("fragment_appoint");
            Fragment fragmentChat = fragmentManager.findFragmentByTag("fragment_chat");
            Fragment fragmentMe = fragmentManager.findFragmentByTag("fragment_me");

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            removeFragment(transaction, fragmentHome);
            removeFragment(transaction, fragmentMoments);
            removeFragment(transaction, fragmentAppoint);
            removeFragment(transaction, fragmentChat);
            removeFragment(transaction, fragmentMe);

            // Allowing state loss avoids the exception a normal commit throws if state has already
            // been saved.
            transaction.commitAllowingStateLoss();
        }

        getScreenData();
        initEventBus();

        // Requests the goods list; the ToTheAccount branch later looks goods up by id in
        // DataConfig and falls back to generic text when none is found.
        NetUtil.requestGoodInfo(netClient);
    }

    /**
     * A tag lookup that found nothing passes null here. A NullPointerException from that is logged
     * and swallowed, so the other removals in the same transaction still go through.
     */
    private void removeFragment(FragmentTransaction transaction, Fragment fragment) {
        try {
            transaction.remove(fragment);
        } catch (NullPointerException e) {
            Log.e( TAG, "removeFragment: "+fragment );
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start but only asks for permissions that are still missing.
        getPersimmions();

        // undoIntent is set when a call invite arrives on a locked screen and cleared on cancel or
        // close. It is not cleared here, so each start relaunches it while it is set.
        if ( SystemConfig.undoIntent !=null ){
            startActivity ( SystemConfig.undoIntent );
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only when the activity is really finishing: it drops the context and the fragment array
        // and calls each fragment's onDestroy directly.
        if ( this.isFinishing() ) {
            context = null;

            fragmentList = null;

            homeFragment.onDestroy();
            chatfragment.onDestroy();
            appointfragment.onDestroy();
            dynamicFragment.onDestroy();
            meFragment.onDestroy();
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the badge registered in initControl under the same "Chat" key, before the base
        // class tears down.
        TipUtils.getInstance().DeattachView("Chat",unreaMsgdLabel);
        super.onDestroy();
    }

    @Override
    protected void initControl() {
        unreaMsgdLabel = (TextView) this.findViewById(R.id.unread_msg_number);
        // Registers the badge so that TipUtils can update its count by the "Chat" key from
        // elsewhere.
        TipUtils.getInstance().AttachView("Chat",unreaMsgdLabel);
        photoGalleryView = (GalleryView) findViewById(R.id.photo_gallery_view);

        homeFragment = new Fragment_Home();
        chatfragment = new Fragment_Msg();
        appointfragment = new Fragment_Appoint();
        dynamicFragment = new Fragment_Dynamic();
        meFragment = new Fragment_Me();

        // The order must follow the PAGE_* constants; for example PAGE_MSG is 3 and selects
        // chatfragment.
        fragmentList = new Fragment[]{homeFragment, dynamicFragment, appointfragment, chatfragment,  meFragment};
        // Icons and labels use the same order as fragmentList, so one index selects a fragment,
        // its icon and its label together.
        imagebuttons = new ImageView[5];
        imagebuttons[0] = (ImageView) findViewById(R.id.ib_home);
        imagebuttons[1] = (ImageView) findViewById(R.id.ib_dynamic);
        imagebuttons[2] = (ImageView) findViewById(R.id.ib_appoint);
        imagebuttons[3] = (ImageView) findViewById(R.id.ib_chat);
        imagebuttons[4] = (ImageView) findViewById(R.id.ib_profile);
        textviews = new TextView[5];
        textviews[0] = (TextView) findViewById(R.id.tv_home);
        textviews[1] = (TextView) findViewById(R.id.tv_dynamic);
        textviews[2] = (TextView) findViewById(R.id.tv_appoint);
        textviews[3] = (TextView) findViewById(R.id.tv_chat);
        textviews[4] = (TextView) findViewById(R.id.tv_profile);

        // Not committed: add() tags each fragment at once, and initView and switchPage add it on first
        // display; after a recreation onCreate finds the stale copies by these tags.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, homeFragment, "fragment_home")
                .add(R.id.fragment_container, dynamicFragment, "fragment_moments")
                .add(R.id.fragment_container, appointfragment, "fragment_appoint")
                .add(R.id.fragment_container, chatfragment, "fragment_chat")
                .add(R.id.fragment_container, meFragment, "fragment_me");
    }

    @Override
    protected void initView() {
        // Defaults to the home tab; a "page" extra equal to "chat", in any case, opens the
        // messages tab instead.
        currentTabIndex = 0;

        String page = getIntent().getStringExtra("page");
        if ( !TextUtils.isEmpty(page) ) {
            if ( "chat".equalsIgnoreCase( page  ) ) {
                currentTabIndex = PAGE_MSG;
            }
        }

        // 把当前tab设为选中状态
        imagebuttons[currentTabIndex].setSelected(true);
        // The selected label is tinted with the primary color, while switchPage greys out the one
        // it leaves.
        textviews[currentTabIndex].setTextColor(getResources().getColor(R.color.colorPrimary));

        FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
        // Only the starting fragment is attached here; the other tabs are added the first time
        // switchPage shows them.
        if (!fragmentList[currentTabIndex].isAdded()) {
            trx.add(R.id.fragment_container, fragmentList[currentTabIndex]);
        }
        trx.show(fragmentList[currentTabIndex]).commit();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {

    }

    /**
     * Maps each tab container's id to its PAGE_* value and delegates to switchPage.
     */
    public void onTabClicked(View view) {
        switch (view.getId()) {
            case R.id.re_appoint:
                index = PAGE_APPOINT;
                break;
            case R.id.re_chat:
                index = PAGE_MSG;
                break;
            case R.id.re_dynamic:
                index = PAGE_DYNAMIC;
                break;
            case R.id.re_home:
                index = PAGE_HOME;
                break;
            case R.id.re_profile:
                index = PAGE_ME;
                break;
            default:
                break;
        }

        switchPage( index );
    }

    /**
     * The index must lie between 0 and 4. For example, going from 0 to 3 hides home, adds chat if
     * needed and shows it, clears icon 0, selects icon 3, greys label 0, tints label 3, and stores
     * 3. When the index equals the current tab, no transaction runs and the same icon is cleared
     * and then selected again, so it stays selected.
     */
    public void switchPage (int index) {
        if (currentTabIndex != index) {
            FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
            trx.hide(fragmentList[currentTabIndex]);
            if (!fragmentList[index].isAdded()) {
                trx.add(R.id.fragment_container, fragmentList[index]);
            }
            trx.show(fragmentList[index]).commit();
        }
        imagebuttons[currentTabIndex].setSelected(false);
        imagebuttons[index].setSelected(true);
        // Opaque grey ARGB value for unselected tab labels.
        textviews[currentTabIndex].setTextColor(0xFF999999);
        textviews[index].setTextColor(getResources().getColor(R.color.colorPrimary));
        currentTabIndex = index;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.img_right: {

                break;
            }

        }
    }


    /**
     * Stores the default display's pixel width and height and the status bar height in
     * SystemConfig for other screens to read.
     */
    public void getScreenData() {
        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int screenWidth = dm.widthPixels;
        final int screenHeigh = dm.heightPixels;
        int screenTop = SystemConfig.getStatusHeight(getApplicationContext());

        SystemConfig.setHight(screenHeigh);
        SystemConfig.setWidth(screenWidth);
        SystemConfig.setTop(screenTop);

        Log.i("ttt", " screenWidth:" + screenWidth + " screenHeigh:" + screenHeigh);
    }

    /**
     * Once the service is bound, asks the server for the full chat list and the unread visitor
     * count. The replies come back in the GetAllChat and VisitorNubFind branches of
     * onMessageResponse.
     */
    @Override
    public void onServiceBindSuccess() {
        // 重新连接websocket，请求聊天消息同步
        Log.w(TAG, "onServiceBindSuccess 重新请求聊天消息同步");
        Map<String, Object> params = new HashMap<>();
        sendText(WSAction.GetAllChat.getType(), WSAction.GetAllChat.getAction(), params);

        // 获取一下未读访客数
        Map<String, Object> params1 = new HashMap<>();
        sendText(WSAction.VisitorNubFind.getType(), WSAction.VisitorNubFind.getAction(), params1);
    }

    /**
     * Re-syncs chats only when the socket is connected and no chat records have been loaded yet.
     */
    @Override
    protected void onAppSwitchActicty() {
        if (!WSHelper.getInstance().isConnected()) {
            return;
        }
        if ( ChatRecordsMgr.getSP() == null ) {
            Log.w(TAG, "onAppSwitchActicty 重新请求聊天消息同步");
            Map<String, Object> params = new HashMap<>();
            sendText(WSAction.GetAllChat.getType(), WSAction.GetAllChat.getAction(), params);
        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();

        // Acts only after isActive has gone false. It sets isActive back to true, so a repeated
        // restart does not send a second sync.
        if ( !isActive ) {
            isActive = true;


            // Reads the intent that started this activity, so the same "chat" extra can switch to
            // the messages tab again on later restarts.
            String page = getIntent().getStringExtra( "page" );
            if ( !TextUtils.isEmpty(page) ) {
                if ( "chat".equalsIgnoreCase( page  ) ) {
                    switchPage( PAGE_MSG );
                }
            }

            if (!WSHelper.getInstance().isConnected()) {
                return;
            }
            // 重新连接websocket，请求聊天消息同步
            Log.w(TAG, "onRestart 重新请求聊天消息同步");
            Map<String, Object> params = new HashMap<>();
            sendText(WSAction.GetAllChat.getType(), WSAction.GetAllChat.getAction(), params);
        }

    }

    /**
     * Back on any non-home tab returns to home and consumes the key. On home, two presses within
     * 2000 ms leave the app. For example, with exitTime at 0 the first press shows the hint and
     * stores the current time; a press 1500 ms later is not over 2000, so it exits. Exactly 2000
     * ms also counts as the second press.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (currentTabIndex != PAGE_HOME){
                switchPage(PAGE_HOME);
                return true;
            }

            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getBaseContext(), "再按一次退出程序", Toast.LENGTH_LONG).show();
                exitTime = System.currentTimeMillis();
            } else {
                // For users whose isGirl() is true, the home screen is brought up and the socket
                // stays open. For all other users, the socket is disconnected and
                // Global.getSP().exit() runs.
                if ( SystemConfig.getMainUser()!=null && SystemConfig.getMainUser().isGirl() ) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(intent);
                } else {
                    WSHelper.getInstance().disconnect();
                    Global.getSP().exit();
                }

            }
            // The back key is consumed in every branch, so the base class never handles it here.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMessageResponse(Response message) {
        // Each branch matches one type and opera pair through WSAction.equals, and pairs with no
        // branch go to the base class. Invitation and GetAllChat act only while the response count
        // is below 1; GetAllChat raises the count after handling it.
        CommonResponseEntity response = (CommonResponseEntity) message.getResponseEntity();
        if (WSAction.Invitation.equals(response.getType(), response.getOpera())
                && response.getCount() < 1) {
            Log.w(TAG, "处理数据：" + message.getResponseText());

            // 收到视频聊天/语音聊天邀请
            String mode = ""; // 链接模式 video 视频, voice 音频
            try {
                // A missing or invalid callMode leaves mode as "", which takes the video branch,
                // because only "voice" selects voice.
                mode = response.getParam().getString("callMode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // 获取Intent对象
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                    .create();
            // The Gson instance is configured with a Timestamp adapter and the server's date
            // pattern to parse the invite param into CallInviterInfo. If parsing yields null, the
            // inviter name stays the default text.
            CallInviterInfo inviterInfo = gson.fromJson(response.getParam().toString(),
                    CallInviterInfo.class);
            String invaiterName = "有人";
            if ( inviterInfo != null ) {
                invaiterName = inviterInfo.getInviterBaseInfo().getNickName();
            }

            // Brings this task to the front, along with the home task, before the call screen
            // starts, so that the call screen is not launched from the background.
            boolean isForeground = Utils.IsForeground(MainActivity.this);
            if ( !isForeground ) {
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                //获得当前运行的task(任务)
                am.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
            }

            // The call intent carries "callDir" set to "rece" and the raw param JSON under
            // "callInfo". Its target class and "page" extra depend on the call mode.
            mInviteIntent = new Intent();
            mInviteIntent.putExtra("callDir", "rece"); // 本方接收
            String info = response.getParam().toString();
            mInviteIntent.putExtra("callInfo", info);
            boolean isVioce = "voice".equalsIgnoreCase(mode);
            String notifyTitle;
            String notifyInfo;
            if (isVioce) {
                mInviteIntent.setClass(this, VoiceChatViewActivity.class);
                mInviteIntent.putExtra("page", "voiceCall");
                notifyTitle = "语音邀请";
                notifyInfo = invaiterName+"邀请你语音聊天";
            } else {
                mInviteIntent.setClass(this, VideoChatViewActivity.class);
                mInviteIntent.putExtra("page", "videoCall");
                notifyTitle = "视频邀请";
                notifyInfo = invaiterName+"邀请你视频聊天";
            }

            Utils.start_Activity(this,mInviteIntent);

            // The background state is read before the lock check and passed to the notification
            // helper.
            boolean isRunBackground = !((AppContext) getApplication()).isRunningForeground();

            // On a locked screen, the intent is kept for onStart to replay, and a call
            // notification with NotifyID_Call is shown.
            if ( ScreenObserver.isScreenLocked(context) ) {
                Log.w(TAG, "锁屏，需要发送通知和点亮屏幕：");
                SystemConfig.undoIntent = mInviteIntent;
                Utils.showNotificationAuto(context, isRunBackground, "你收到了 "+invaiterName+"的邀请", R.drawable.call, notifyTitle,notifyInfo, mInviteIntent, NotifyID_Call);

                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                @SuppressLint("InvalidWakeLockTag") PowerManager.WakeLock mWakeLock
                        = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP, "HeartBeatApp:WakeLock tag");/*得到锁*/

                // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire time; the lock is released
                // at once and not held afterwards.
                mWakeLock.acquire();/*点亮屏幕*/
                mWakeLock.release();/*释放锁*/
            }
        } else if ( WSAction.CancelRoom.equals(response.getType(), response.getOpera() ) ||
                WSAction.CloseRoom.equals(response.getType(), response.getOpera() ) ) {
            // 自动取消
            NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Removes the call notification and clears undoIntent, so that onStart does not
            // relaunch a call that has ended.
            nm.cancel( NotifyID_Call  );
            SystemConfig.undoIntent = null;

        }
        else if ( WSAction.GetAllChat.equals(response.getType(), response.getOpera() )
                && response.getCount() < 1 ) {
            Log.w(TAG, "处理数据：" + message.getResponseText());

            // 初始化消息
            ChatRecordsMgr.initData( response.getParam().toString() );
            // The records are rebuilt from the param JSON first, then the manager instance is
            // posted on EventBus so subscribers redraw from it. addCount then marks the response
            // as handled.
            EventBus.getDefault().post( ChatRecordsMgr.getSP() );
            response.addCount();
        } else if ( WSAction.NewMsgChat.equals(response.getType(), response.getOpera() ) ) {
            Log.w(TAG, "处理数据：" + message.getResponseText());

            // 收到新消息，通过WebSocket发送过来
            if ( ChatRecordsMgr.getSP() == null ) {
                Log.w(TAG, "onMessageResponse 重新请求聊天消息同步");
                Map<String, Object> params = new HashMap<>();
                sendText(WSAction.GetAllChat.getType(), WSAction.GetAllChat.getAction(), params);
                return;
            }

            // onReceivedMsg returns the message summary or null; null falls back to generic text.
            ChatRecordsMgr.ReceiveMsgInfo newMsg = ChatRecordsMgr.getSP().onReceivedMsg(response.getParam());
            String showMsg;
            if ( newMsg == null ) {
                showMsg = "您收到了新的消息";
            } else {
                showMsg = newMsg.info;
            }

            boolean isRunBackground = !((AppContext) getApplication()).isRunningForeground();
            // When the app is in front and the screen is unlocked, only the conversation list is
            // refreshed. Otherwise a notification opens WelcomeActivity with "page" set to "chat",
            // the same value that initView and onRestart check.
            if ( !ScreenObserver.isScreenLocked(context) && !isRunBackground ) {
                Log.w("测试通知", "锁屏状态，不显示");
                // 刷新一下会话列表
                chatfragment.refreshPage();

            } else {
                Intent intent = new Intent(this, WelcomeActivity.class);
                intent.putExtra("page", "chat" );
                Utils.showNotificationAuto(context, false, showMsg, -1, "你有新的消息",showMsg,intent, NotifyID_NewMsg);
            }

            // 提示音
            if ( isRunFront ) {
                // Sound 1 plays only while isRunFront is true, and not for PRESENT or ALBUM
                // messages, whose sound the existing comment says is played separately.
                if (newMsg!=null && (newMsg.type.equalsIgnoreCase(ChatMsgType.PRESENT.getText()) ||
                        newMsg.type.equalsIgnoreCase(ChatMsgType.ALBUM.getText())) ) { // 礼物的通知音，单独播放
                } else {
                    SoundPlayUtils.play( 1 );
                }
            }
        } else if ( WSAction.ClearChat.equals(response.getType(), response.getOpera() ) ) {
            Log.w(TAG, "处理数据：" + message.getResponseText());
            // No records synced yet: nothing to clear, the sync brings them as the server keeps them.
            if ( ChatRecordsMgr.getSP() == null ) {
                // With no records loaded yet, there is nothing to clear locally; the later sync
                // brings whatever the server kept.
                return;
            }

            // A present targetId removes that one conversation, and an absent key or a JSON error
            // clears all of them. The manager is posted afterwards so that views redraw.
            String targetId = null;
            try {
                if ( response.getParam().has( "targetId" ) ) {
                    targetId = response.getParam().getString( "targetId" );
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (targetId!=null) {
                ChatRecordsMgr.getSP().removeOne(targetId);
            } else {
                ChatRecordsMgr.getSP().clearAll();
            }

            EventBus.getDefault().post( ChatRecordsMgr.getSP() );
        } else if ( WSAction.FriendApply.equals(response.getType(), response.getOpera() ) ) {
            Log.w(TAG, "处理数据：" + message.getResponseText());
            // Acts only while the dynamic tab is showing; on other tabs the push is logged and
            // otherwise ignored.
            if ( currentTabIndex == PAGE_DYNAMIC ) {
                // 通知一下
                Utils.showLongToast( getBaseContext(), "添加成功" );
                // 刷新一下动态界面
                dynamicFragment.refreshPage();
            }
        } else if ( WSAction.FriendDelete.equals(response.getType(), response.getOpera() ) ) {
            Log.w(TAG, "处理数据：" + message.getResponseText());
            // Deletion also requires the result code DELETE_FRIEND_SUCCESS before it shows a toast
            // and refreshes the tab.
            if ( currentTabIndex == PAGE_DYNAMIC && response.getResultCode().equals( "DELETE_FRIEND_SUCCESS" ) ) {
                // 通知一下
                Utils.showLongToast( getBaseContext(), "删除成功" );
                // 刷新一下动态界面
                dynamicFragment.refreshPage();
            }
        } else if ( WSAction.FriendApplyNotify.equals(response.getType(), response.getOpera() ) ) {
            Log.w(TAG, "处理数据：" + message.getResponseText());
            try {
                // A count above 0 shows the badge with NumberUtils formatting; 0, a negative
                // value, a missing key or a bad value hides it.
                int newNum = response.getParam().getInt("countUnRead");
                if ( newNum > 0 ) {
                    unreaMsgdLabel.setVisibility( View.VISIBLE );
                    unreaMsgdLabel.setText( NumberUtils.formatCount( newNum ) );
                } else {
                    unreaMsgdLabel.setVisibility( View.GONE );
                }
            } catch (JSONException e) {
                unreaMsgdLabel.setVisibility( View.GONE );
            }
        } else if ( WSAction.ToTheAccount.equals(response.getType(), response.getOpera() ) ) {
            Log.w(TAG, "处理数据：" + message.getResponseText());

            // Fields are written one by one onto the in-memory user. If a later key is missing or
            // the date fails to parse, earlier fields stay changed, but setMainUser and the
            // notification are skipped.
            try {
                String goodId = response.getParam().getString("goodId");
                BigDecimal coin = new BigDecimal(response.getParam().getDouble("buyCoin"));
                SystemConfig.getMainUser().setBuyCoin(coin);

                int n = response.getParam().getInt("privateLetterNum");
                SystemConfig.getMainUser().setPrivateLetterNum(n);

                int vipId = response.getParam().getInt("vipId");
                SystemConfig.getMainUser().setVipId(vipId);

                // The pattern needs milliseconds followed by a numeric offset such as .123+0800;
                // other offset forms throw ParseException.
                DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                Date date = sdf.parse(response.getParam().getString("vipEffectTime"));
                Timestamp effectTime = new Timestamp(date.getTime());
                SystemConfig.getMainUser().setVipEffectTime( effectTime );

                // Writes the updated user back through setMainUser after all fields are set.
                SystemConfig.setMainUser( SystemConfig.getMainUser() );

                GoodInfo goods = DataConfig.getInstance().findGoods(goodId);
                String title;
                String content;
                Intent intent=null;
                // If coinType is 0, the notification opens the "bill" page and shows the body. Any
                // other coinType opens the "vip" page and shows the subject followed by the body.
                // Unknown goods get generic text and a null intent.
                if ( goods != null ) {
                    if ( goods.getCoinType() == 0 ) { // 普通币
                        intent = new Intent(context, WelcomeActivity.class);
                        intent.putExtra("page", "bill" );
                        title = "到账通知";
                        content = goods.getBody() + " 已到账";
                    } else {
                        title = "到账通知";
                        content = goods.getSubject() + goods.getBody() + " 已到账";
                        intent = new Intent(context, WelcomeActivity.class);
                        intent.putExtra("page", "vip" );
                    }
                } else {
                    title = "到账通知";
                    content = "您的充值已到账";
                }

                Utils.showNotificationAuto(context, false, title, R.drawable.icon_money, "你有新的消息",content,intent,NotifyID_GetAccount);

                // Sound 2 plays only while isRunFront is true.
                if (  isRunFront ) {
                    SoundPlayUtils.play(2);
                }
            } catch (ParseException e) {
                // A parse failure is swallowed, but the "me" tab refresh below still runs because
                // it sits outside the try block.
                long errori = e.getErrorOffset();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 刷新我的界面
            if ( currentTabIndex == PAGE_ME  ) {
                meFragment.refreshPage();
            }
        } else if ( WSAction.CoinUpdate.equals(response.getType(), response.getOpera() ) ) {
            Log.w(TAG, "处理数据：" + message.getResponseText());
            try {
                JSONObject data = response.getParam();
                // Every field is optional and the server value replaces the stored one. For
                // credit, a rise shows the gain: for example, old 10 and new 25 shows "您获得了15积分".
                // An equal or lower value shows nothing.
                if (data.has("credit")) { // 积分
                    int old = SystemConfig.getMainUser().getPoint();
                    Integer value = data.getInt("credit");
                    SystemConfig.getMainUser().setPoint(value);
                    if ( SystemConfig.getMainUser().getPoint()>old ) {
                        String newMsg = String.format(Global.locale, "您获得了%d积分", SystemConfig.getMainUser().getPoint()-old);
                        Utils.showShortToast(context, newMsg);
                    }
                }
                // Coin balances are overwritten with absolute values from the push, not added to
                // the stored amounts.
                if (data.has("buyCoin")) {        // 购买币，含：赠送币
                    BigDecimal old = SystemConfig.getMainUser().getBuyCoin();
                    BigDecimal value = new BigDecimal(data.getDouble("buyCoin"));
                    SystemConfig.getMainUser().setBuyCoin(value);
                }
                if (data.has("profitCoin")) {     // 收益金
                    BigDecimal old = SystemConfig.getMainUser().getProfitCoin();
                    BigDecimal value = new BigDecimal(data.getDouble("profitCoin"));
                    SystemConfig.getMainUser().setProfitCoin(value);
                }
                if (data.has("privateLetterNum")) { // 私信数量
                    Integer old = SystemConfig.getMainUser().getPrivateLetterNum();
                    Integer value = data.getInt("privateLetterNum");
                    SystemConfig.getMainUser().setPrivateLetterNum(value);
                }

                // Saves the user once after all present fields have been applied; a JSON error
                // skips both the save and the tab refresh.
                SystemConfig.setMainUser( SystemConfig.getMainUser() );

                // 刷新我的界面
                if ( currentTabIndex == PAGE_ME  ) {
                    meFragment.refreshPage();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ( WSAction.VipUpdate.equals(response.getType(), response.getOpera() ) ) {
            Log.w(TAG, "处理数据：" + message.getResponseText());
            try {
                JSONObject data = response.getParam();
                // vipId is required, so if it is missing nothing changes. vipDate is optional and
                // is parsed by DateUtils before the id is stored.
                Integer vipId = data.getInt("vipId");

                if ( data.has("vipDate") ) { // 购买VIP时间
                    String newTime = data.getString("vipDate");
                    SystemConfig.getMainUser().setVipEffectTime( DateUtils.ParseDate( newTime ) );
                }

                // Unlike ToTheAccount, sound 2 here plays whether or not isRunFront is true.
                SystemConfig.getMainUser().setVipId(vipId);

                // 播放通知音
                SoundPlayUtils.play(2);

                // 刷新我的界面
                if ( currentTabIndex == PAGE_ME ) {
                    meFragment.refreshPage();
                }

                SystemConfig.setMainUser( SystemConfig.getMainUser() );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ( WSAction.ReceivedGift.equals(response.getType(), response.getOpera() ) ) {
            Log.w(TAG, "处理数据：" + message.getResponseText());

            try {
                JSONObject data = response.getParam();


                // All five keys are read before any action, so one missing key skips the toast,
                // the balance updates and the save. fromType "1" is treated as a received gift.
                String fromType = data.getString("fromType");

                String presentId = data.getString("presentId");
                String presentName = data.getString("presentName");
                String senderName = data.getString("sendUserName");
                int num = data.getInt("presentNum");

                String showString = String.format( getString(R.string.format_receiced_gift), senderName, presentName, num );

                if (fromType.equalsIgnoreCase("1") ) { // 接收礼物

                    // 如果不是前台或者锁屏
                    boolean isRunBackground = !((AppContext) getApplication()).isRunningForeground();
                    // A locked screen or background state leads to a notification that opens the
                    // gift records; otherwise a short toast is shown.
                    if (  ScreenObserver.isScreenLocked(context) ||  isRunBackground  ) {
                        Intent intent = new Intent(context, GiftRecordActivity.class);
                        // This notification uses NotifyID_NewMsg, so it replaces any pending chat
                        // notification and is replaced by the next one.
                        Utils.showNotificationAuto(context, isRunBackground, showString, -1, "那你收到了礼物", showString,intent, NotifyID_NewMsg);
                    } else {
                         showShortToast(showString);
                    }
                }


                // Credit and coin handling repeats the CoinUpdate rules: values replace the stored
                // ones, and a credit rise shows the gain.
                if (data.has("credit")) { // 积分
                    int old = SystemConfig.getMainUser().getPoint();
                    Integer value = data.getInt("credit");
                    SystemConfig.getMainUser().setPoint(value);
                    if ( SystemConfig.getMainUser().getPoint()>old ) {
                        String newMsg = String.format(Global.locale, "您获得了%d积分", SystemConfig.getMainUser().getPoint()-old);
                        Utils.showShortToast(context, newMsg);
                    }
                }
                if (data.has("buyCoin")) {        // 购买币，含：赠送币
                    BigDecimal old = SystemConfig.getMainUser().getBuyCoin();
                    BigDecimal value = new BigDecimal(data.getDouble("buyCoin"));
                    SystemConfig.getMainUser().setBuyCoin(value);
                }
                if (data.has("profitCoin")) {     // 收益金
                    BigDecimal old = SystemConfig.getMainUser().getProfitCoin();
                    BigDecimal value = new BigDecimal(data.getDouble("profitCoin"));
                    SystemConfig.getMainUser().setProfitCoin(value);
                }

                // 播放通知音
                SoundPlayUtils.play(2);

                // 刷新我的界面
                if ( currentTabIndex == PAGE_ME ) {
                    meFragment.refreshPage();
                }

                SystemConfig.setMainUser( SystemConfig.getMainUser() );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ( WSAction.VisitorNubChanged.equals(response.getType(), response.getOpera() ) ) {
            Log.w(TAG, "处理数据：" + message.getResponseText());

            try {
                JSONObject data = response.getParam();
                // Stores the new visitor count and pushes it to TipUtils under the "Visitor" key.
                // Only users whose isGirl() is true also get a notification, and only when the
                // screen is locked or the app is in the background.
                Integer nub = data.getInt("visitorNum");
                SystemConfig.getMainUser().setUnreadVisitor( nub );
                TipUtils.getInstance().NotifyTip("Visitor",nub);
                boolean isRunBackground = !((AppContext) getApplication()).isRunningForeground();
                if (  (ScreenObserver.isScreenLocked(context) || isRunBackground) && SystemConfig.getMainUser()!=null && SystemConfig.getMainUser().isGirl() ) {
                    Intent intent = new Intent(this, WelcomeActivity.class);
                    intent.putExtra("page", "visitor" );
                    Utils.showNotificationAuto(context, false, "有人查看了你的主页", -1, "访客来访","有人对你感兴趣", intent, NotifyID_Visitor);
                }
                SystemConfig.setMainUser( SystemConfig.getMainUser() );
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 刷新我的界面
            if ( currentTabIndex == PAGE_ME  ) {
                meFragment.refreshPage();
            }
        } else if ( WSAction.VisitorNubFind.equals(response.getType(), response.getOpera() ) ) {
            // Reply to the request sent from onServiceBindSuccess; it updates the count and the
            // "Visitor" tip without any notification.
            Log.w(TAG, "处理数据：" + message.getResponseText());

            try {
                JSONObject data = response.getParam();
                Integer nub = data.getInt("visitorNum");
                SystemConfig.getMainUser().setUnreadVisitor( nub );
                TipUtils.getInstance().NotifyTip("Visitor",nub);
                SystemConfig.setMainUser( SystemConfig.getMainUser() );
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 刷新我的界面
            if ( currentTabIndex == PAGE_ME  ) {
                meFragment.refreshPage();
            }
        } else {
            // Any pair without a branch above is handled by the base class.
            super.onMessageResponse(message);
        }
    }

    @Override
    public void onSendMessageError(ErrorResponse error) {
    }

    /**
     * EventBus delivers this on the main thread. The gallery opens only while isRunFront is true;
     * otherwise the click is just logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ClickImage view) {
        Log.w(TAG, "onEvent + ClickImage");
        if ( isRunFront ) {
            photoGalleryView.showPhotoGallery(view.positon, view.models, view.imageView);
        } else {
            Log.w(TAG, "onEvent + not front");
        }
    }

    /**
     * Below API 23, permissions are granted at install, so nothing runs. Otherwise, each of the
     * six permissions still missing is collected into one request with code REQUEST_LOCATION.
     */
    @TargetApi(23)
    private void getPersimmions() {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            ArrayList<String> permissions = new ArrayList<String>();
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_LOCATION);
            }
        }
    }
    /**
     * Returns true when the permission is granted or a rationale should be shown. In the other
     * case it adds the permission to the list and returns false.
     */
    @TargetApi(23)
    private boolean addPermission(ArrayList<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { // 如果应用没有获得对应权限,则添加到列表中,准备批量申请
            if (shouldShowRequestPermissionRationale(permission)){
                return true;
            }else{
                permissionsList.add(permission);
                return false;
            }
        }else{
            return true;
        }
    }

    /**
     * Each branch compares the request code with one Constants code and reads a fixed position in
     * grantResults. A denial at that position opens the settings dialog with that permission's
     * message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == Constants.ACCESS_FINE_LOCATION_REQUEST_CODE && grantResults[0] == PackageManager.PERMISSION_DENIED) { //当返回值为0即为PackageManager.PERMISSION_GRANTED则为允许,当返回值为-1即PackageManager.PERMISSION_DENIED为拒绝
            openPermissionInSetting(R.string.message_permission_location_fine);
        }
        if (requestCode == Constants.ACCESS_COARSE_LOCATION_REQUEST_CODE && grantResults[1] == PackageManager.PERMISSION_DENIED) {
            openPermissionInSetting(R.string.message_permission_location_coarse);
        }
        if (requestCode == Constants.WRITE_EXTERNAL_STORAGE_REQUEST_CODE && grantResults[2] == PackageManager.PERMISSION_DENIED) {
            openPermissionInSetting(R.string.message_permission_rationale);
        }
        if (requestCode == Constants.CAMERA_REQUEST_CODE && grantResults[3] == PackageManager.PERMISSION_DENIED) {
            openPermissionInSetting(R.string.message_permission_camera);
        }
        if (requestCode == Constants.RECORD_AUDIO_REQUEST_CODE && grantResults[4] == PackageManager.PERMISSION_DENIED) {
            openPermissionInSetting(R.string.message_permission_record_audio);
        }
        if (requestCode == Constants.PHONE_STATE_REQUEST_CODE && grantResults[5] == PackageManager.PERMISSION_DENIED) {
            openPermissionInSetting(R.string.message_permission_read_phone_state);
        }
    }

    /**
     * 跳转到权限设置界面
     */
    private void openPermissionInSetting(int permissionName) {
        // Single-button dialog with the given message. Its button opens this package's app details
        // settings page with request code 1, where the user can grant the permission by hand.
        new AlertDialog.Builder(this).setTitle(R.string.title_dialog).setMessage(permissionName).setNeutralButton(R.string.btn_dialog_yes_permission, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, 1);
            }
        }).show();
    }
}
