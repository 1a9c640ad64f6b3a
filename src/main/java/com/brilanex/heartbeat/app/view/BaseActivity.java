/*
 * Shared base for the app's screens. onCreate fixes portrait orientation and the status bar
 * colour, registers the activity with Global, creates a NetClient and looks up the common
 * navigation bar views. It then runs the subclass hooks initData, initControl, initView,
 * setListener and loadDataOnVisible in that order. After that the activity listens for websocket
 * state broadcasts and, from onPostCreate, for websocket messages through WSHelper;
 * onMessageResponse turns pushed server actions into sounds, notifications, dialogs or a forced
 * logout. onDestroy undoes these registrations and dismisses any open dialogs, while a static
 * isActive flag cleared in onStop and checked in onRestart detects a return from the background.
 */
package com.brilanex.heartbeat.app.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.brilanex.heartbeat.app.Cache.DataCache;
import com.brilanex.heartbeat.app.Global;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.common.DateUtils;
import com.brilanex.heartbeat.app.common.SoundPlayUtils;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.net.OfflineEvent;
import com.brilanex.heartbeat.app.net.http.NetClient;
import com.brilanex.heartbeat.app.net.websocket.CommonResponseEntity;
import com.brilanex.heartbeat.app.net.websocket.WSAction;
import com.brilanex.heartbeat.app.qq.Util;
import com.brilanex.heartbeat.app.view.activity.BillActivity;
import com.brilanex.heartbeat.app.view.activity.CustomAlertDialog;
import com.brilanex.heartbeat.app.view.activity.LoginActivity;
import com.brilanex.heartbeat.app.view.activity.PhoneLoginActivity;
import com.brilanex.heartbeat.app.view.activity.RegisterActivity;
import com.brilanex.heartbeat.app.view.activity.VerifyActivity;
import com.brilanex.heartbeat.app.view.activity.WelcomeActivity;
import com.brilanex.heartbeat.app.view.dialog.FlippingLoadingDialog;
import com.brilanex.heartbeat.app.websocket.ErrorResponse;
import com.brilanex.heartbeat.app.websocket.IWebSocketPage;
import com.brilanex.heartbeat.app.websocket.Response;
import com.brilanex.heartbeat.app.ws.WSHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

/**
 * Subclasses supply the four abstract init hooks; most IWebSocketPage callbacks are empty here,
 * while message, send and error handling are shared by every screen.
 */
public abstract class BaseActivity extends FragmentActivity implements IWebSocketPage {

    protected static final String TAG = "BaseActivity";

    /**
     * Read once in onPostCreate, so a subclass must set it to false before then to stay off the
     * WSHelper listener list; onDestroy calls removeListener either way.
     */
    protected boolean isBindeServer = true;

    /**
     * Set to this in onCreate and nulled in onDestroy; the toast helpers check it, so toasts
     * requested after destruction are dropped.
     */
    protected Activity context;
    protected NetClient netClient;
    protected FlippingLoadingDialog mLoadingDialog;
    /**
     * Static, so one flag is shared by every BaseActivity: onStop clears it when the process
     * leaves the foreground, and the next onRestart of whichever screen comes back sets it again
     * and runs the foreground check.
     */
    public static boolean isActive = true;
    /**
     * False while the init hooks run in onCreate and true once the whole sequence has returned.
     */
    protected boolean isCreateDone = false;

    //通用导航栏
    protected TextView txt_back;
    protected TextView txt_title;
    protected ImageView img_right;
    protected TextView txt_right;

    /**
     * Created lazily when the state broadcast reports state 1, then dismissed and dropped on state
     * 2 or in onDestroy, so at most one such dialog is held per activity.
     */
    FlippingLoadingDialog netConnectDlg = null;

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "on create");
        isCreateDone = false;
        //设置窗口样式
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The window flag is set before super.onCreate; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the
        // window paint the status bar colour that StatusBarCompat applies below.
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = this;

        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.colorPrimaryDark));
        // Paired with delActivity in onDestroy, so Global's list holds each screen only while it
        // exists.
        Global.getSP().addActivity(this);
        netClient = new NetClient(this);
        // Views are looked up from whatever content is set at this point, before any subclass hook
        // runs; an id absent from that content leaves its field null.
        privateInitControl();
        // Fixed hook order: data, then controls, views and listeners, then an optional first load,
        // so each hook can rely on the earlier ones having finished.
        initData();
        initControl();
        initView();
        setListener();
        loadDataOnVisible();
        isCreateDone = true;

        // Registered only after the hooks; RECEIVER_NOT_EXPORTED keeps broadcasts from other apps
        // out, and the matching unregisterReceiver is in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.vto.wsstate");                  //网络状态变化广播
        registerReceiver(mWSStateBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

        PushAgent.getInstance(context).onAppStart();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Listening starts in onPostCreate rather than onCreate, after the subclass hooks have
        // run.
        if (isBindeServer) {
            WSHelper.getInstance().addListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isRunFront is true only between onResume and onPause; it gates the message sounds, the
        // system and WeChat dialogs, and the error toasts.
        isRunFront = true;
        MobclickAgent.onResume(this);
        WSHelper.getInstance().check();
    }

    @Override
    public void onPause() {
        super.onPause();
        isRunFront = false;
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home both finish through Utils.finish and return true, so super.onKeyDown never
        // sees either key.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            Utils.finish(this);
            return true;
        } else if (KeyEvent.KEYCODE_HOME == keyCode) {
            Utils.finish(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Registration happens only when a subclass calls initEventBus, so the check keeps
        // unregister to screens that did register.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Nulling context first makes the toast helpers no-ops for the rest of teardown.
        context = null;
        WSHelper.getInstance().removeListener(this);
        // Pending HTTP requests are cancelled before the client reference is dropped, since
        // callbacks after this point would reach a destroyed screen.
        netClient.cancelAllRequests();
        netClient = null;

        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        if (netConnectDlg != null) {
            netConnectDlg.dismiss();
            netConnectDlg = null;
        }
        if (mWSStateBroadcastReceiver != null) {
            unregisterReceiver(mWSStateBroadcastReceiver);
        }
        // Removed from Global only after the listeners, receiver and dialogs are released, just
        // before super.onDestroy.
        Global.getSP().delActivity(this);
        super.onDestroy();
    }

    protected abstract void initControl();

    protected abstract void initData();

    protected abstract void initView();

    protected abstract void setListener();

    /**
     * Default does nothing; it is called once, as the last hook of onCreate.
     */
    protected void loadDataOnVisible() {
    }

    /**
     * Looks up the shared navigation bar views; back is cast to TextView and the right-hand slot
     * has both a text and an image variant.
     */
    private void privateInitControl() {
        // 顶部导航栏控件
        txt_back = (TextView) this.findViewById(R.id.img_back);
        txt_title = (TextView) this.findViewById(R.id.txt_title);
        txt_right = (TextView) this.findViewById(R.id.txt_right);
        img_right = (ImageView) this.findViewById(R.id.img_right);
    }


    /**
     * activity 页面间跳转
     *
     * @param activity
     * @param clazz
     */
    public void start_Activity(Activity activity, Class<?> clazz, BasicNameValuePair... name) {
        Utils.start_Activity(activity, clazz, name);
    }

    /**
     * 关闭
     */
    public void finish(Activity activity) {
        Utils.finish(activity);
    }

    /**
     * the network is available
     *
     * @param context
     * @return
     */
    public boolean isNetworkAvailable(Context context) {
        return Utils.isNetworkAvailable(context);
    }

    /**
     * A subclass that wants onOffline events must call this; onDestroy unregisters it.
     */
    protected void initEventBus() {
        EventBus.getDefault().register(this);
    }

    /**
     * Does nothing on the login screen itself; anywhere else it calls Global's exit and then opens
     * LoginActivity.
     */
    public void onLoginTimeOut() {
        if (this instanceof LoginActivity) {
            return;
        }
        Global.getSP().exit();
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Reuses one dialog per activity and only updates its text; after dismissLoadingDialog nulls
     * it, the next call builds a new one.
     */
    public FlippingLoadingDialog getLoadingDialog(String msg) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new FlippingLoadingDialog(this, msg);
        } else {
            mLoadingDialog.setText(msg);
        }
        return mLoadingDialog;
    }

    /**
     * Keeps the text of an existing dialog; only a newly built one gets the default loading tip.
     */
    public FlippingLoadingDialog getLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new FlippingLoadingDialog(this, getString(R.string.tip_onloading));
        }
        return mLoadingDialog;
    }

    /**
     * Nulling the field after dismiss forces the getters to create a fresh dialog next time.
     */
    public void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    public void showLongToast(String msg) {
        if (context != null) {
            Utils.showLongToast(context, msg);
        }
    }

    /**
     * Checks context before getString and then passes through the String overload, which checks it
     * again.
     */
    public void showLongToast(int msgId) {
        if (context != null) {
            showLongToast(getString(msgId));
        }
    }

    public void showShortToast(String msg) {
        if (context != null) {
            Utils.showShortToast(context, msg);
        }
    }

    public void showShortToast(int msgId) {
        if (context != null) {
            Utils.showShortToast(context, getString(msgId));
        }
    }

    /**
     * Does nothing when the window's soft input mode equals SOFT_INPUT_STATE_HIDDEN, or when no
     * focused view with a window token exists.
     */
    public void hideKeyboard() {
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null
                    && getCurrentFocus().getWindowToken() != null) {
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    /**
     * Uses the given view's application window token and hides only when the input method reports
     * itself active.
     */
    public void hideKeyboard(View view) {
        InputMethodManager m = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (m.isActive()) {
            m.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

    /**
     * SHOW_FORCED is applied to the focused view, under the same soft input mode check as
     * hideKeyboard.
     */
    public void showKeyboard() {
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
            }
        }
    }

    public void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    // 退出帐号
    protected void loginOut() {
        // The socket is disconnected first; then the stored login keys are cleared (three set to
        // empty, the rest removed, with QQToken both emptied and removed), the data cache is
        // reset, and Global exits to LoginActivity.
        WSHelper.getInstance().disconnect();
        Utils.putValue(context, "WXOpenId", "");
        Utils.putValue(context, "QQToken", "");
        Utils.putValue(context, "password", "");
        Utils.RemoveValue(context, "LoginState");
        Utils.RemoveValue(context, "UserInfo");
        Utils.RemoveValue(context, "NAME");
        Utils.RemoveValue(context, "PWD");
        Utils.RemoveValue(context, "QQToken");
        Utils.RemoveValue(context, "QQExpires");
        Utils.RemoveValue(context, "QQOpenId");
        DataCache.getSP().onLoginOut();
        Global.getSP().exit(this, LoginActivity.class);
    }

    /**
     * Starts WelcomeActivity without finishing this screen.
     */
    protected void reload() {
        Intent intent = new Intent(this, WelcomeActivity.class);
        startActivity(intent);
    }

    public void show() {

    }

    /**
     * Adds type, opera, a callBackId equal to the current time in milliseconds, and the stored
     * tokenId and phoneNumber to the caller's map, then sends it as Gson JSON. The map is changed
     * in place, so it must be non-null and mutable; for example sendText("a","b",map) leaves map
     * holding those five extra keys plus its own.
     */
    @Override
    public void sendText(String type, String action, Map<String, Object> param) {
        Log.i(TAG, "sendText: ");
        param.put("type", type);
        param.put("opera", action);
        param.put("callBackId", new Date().getTime());
        String sessionId = Utils.getValue(this.getBaseContext(), "tokenId");
        String phoneNub = Utils.getValue(this.getBaseContext(), "phoneNumber");
        param.put("tokenId", sessionId);
        param.put("phoneNumber", phoneNub);
        Gson gson = new Gson();
        String jsonText = gson.toJson(param);
        WSHelper.getInstance().sendText(jsonText);
    }

    /**
     * 当服务管理成功
     */
    @Override
    public void onServiceBindSuccess() {
    }

    /**
     * 当用户认证成功
     */
    @Override
    public void onConnected() {
    }

    /**
     * 当用户认证失败。
     */
    @Override
    public void onConnectError(Throwable error) {
    }

    /**
     * 当连接丢失后出发
     */
    @Override
    public void onDisconnected() {
    }

    /**
     * 重新链接
     */
    @Override
    public void reconnect() {
    }

    /**
     * Each branch compares the entity's type and opera against one WSAction; the first match wins
     * and unknown actions are ignored. The response entity must be a CommonResponseEntity or the
     * cast throws.
     */
    @Override
    public void onMessageResponse(Response message) {
        Log.w(TAG, "处理数据：" + message.getResponseText());
        final CommonResponseEntity msg = (CommonResponseEntity) message.getResponseEntity();
        // A sound plays only when this screen is in front; the arrival toast appears only when the
        // screen is a BillActivity.
        if (WSAction.ToTheAccount.equals(msg.getType(), msg.getOpera())) {
            if (isRunFront) {
                SoundPlayUtils.play(2);
            }
            if (context instanceof BillActivity) {
                showShortToast("充值到账了");
            }
        } else if (WSAction.IdentResult.equals(msg.getType(), msg.getOpera())) {        //认证结果
            // The state is stored on the main user before the notices are chosen: "2" and "3" each
            // post a different notification, and any other value posts none. A missing
            // identityState throws before anything is stored, while a missing banTime is skipped.
            try {
                String newState = msg.getParam().getString("identityState");
                SystemConfig.getMainUser().setIdenState(newState);
                if (newState.equalsIgnoreCase("2")) {
                    Utils.showApppNotify(context, "消息", "认证通过了", null);
                } else if (newState.equalsIgnoreCase("3")) {
                    Utils.showApppNotify(context, "消息", "很遗憾，认证没有通过", null);
                }
                if (msg.getParam().has("banTime")) {
                    //禁播时间
                    SystemConfig.getMainUser().setBanTime(DateUtils.ParseDate(msg.getParam().getString("banTime")));
                }
                if (this instanceof VerifyActivity) {
                    ((VerifyActivity) this).updataIndenState();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (WSAction.NewMsgChat.equals(msg.getType(), msg.getOpera())) {
            if (isRunFront) {
                SoundPlayUtils.play(1);
            }
        } else if (WSAction.DownLine.equals(msg.getType(), msg.getOpera()) && msg.getCount() < 1) {
            msg.addCount();
            loginOut();
            Intent intent = new Intent();
            intent.setClass(context, LoginActivity.class);
            // Marks the login screen as opened by a pushed downline, distinct from the isSystem
            // extra below.
            intent.putExtra("isDownline", "1");
            // 载入登录界面
            super.startActivity(intent);
        } else if (WSAction.ServerClose.equals(msg.getType(), msg.getOpera()) && msg.getCount() < 1) {
            // Same once-only logout as the branch above, but the login screen gets the isSystem
            // extra instead.
            msg.addCount();
            loginOut();
            Intent intent = new Intent();
            intent.setClass(context, LoginActivity.class);
            intent.putExtra("isSystem", "1");
            // 载入登录界面
            super.startActivity(intent);
        } else if (WSAction.ServerMsg.equals(msg.getType(), msg.getOpera())) {//系统消息
            // The text is read only when this screen is in front; otherwise txt stays null and no
            // dialog opens.
            String txt = null;
            if (isRunFront) {
                try {
                    txt = msg.getParam().getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (txt != null) {
                Util.showResultDialog(context, txt, "系统提示");
            }
        } else if (WSAction.ReceivedWx.equals(msg.getType(), msg.getOpera()) && isRunFront) {     //收到微信号
            try {
                // Shown only when this screen is in front; the single button copies the received
                // id to the clipboard as plain text labelled "text".
                final String wechatId = msg.getParam().getString("wechat");
                new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
                        .setTitle(getString(R.string.user_wechat_title))
                        .setMessage(wechatId)
                        .setNegativeButton(getString(R.string.user_wechat_copy), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //复制到剪贴板
                                Log.w(TAG, "复制了信息：" + wechatId);
                                ClipboardManager myClipboard;
                                myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                ClipData myClip;
                                myClip = ClipData.newPlainText("text", wechatId);
                                myClipboard.setPrimaryClip(myClip);
                            }
                        }).create().show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result comes from the dialog that onOffline starts: OK runs the full logout, and any
        // other result only calls Global's exit.
        if (requestCode == RECODE_OFFLINE) {
            if (resultCode == Activity.RESULT_OK) {
                loginOut();
            } else {
                Global.getSP().exit();
            }
        }
    }

    /*
     * 未处理的错误消息
     */
    @Override
    public void onSendMessageError(ErrorResponse message) {
        // Errors are ignored while the screen is in the background; a null message means no error
        // detail, which is passed to the onNetError hook instead of a toast.
        if (!isRunFront) {
            return;
        }
        if (message != null) {
            showShortToast(message.getDescription());
            Log.w(TAG, "未处理的错误消息：" + message.getDescription());
        } else {
            onNetError();
        }
    }

    /**
     * Default does nothing; called from onSendMessageError for a null error.
     */
    protected void onNetError() {

    }

    /**
     * 重连失败
     */
    @Override
    public void onReconnectError() {
        Log.w(TAG, "重连失败");
    }

    /**
     * Request code tying the dialog started in onOffline to its result in onActivityResult.
     */
    private static final int RECODE_OFFLINE = 157;

    /**
     * app前后台
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Acts only after onStop cleared isActive, so an ordinary restart within the app does
        // nothing. With no main user and a screen other than login, register or phone login, the
        // app restarts from WelcomeActivity and this screen finishes; otherwise the
        // onAppSwitchActicty hook runs.
        if (!isActive) {
            isActive = true;
            Log.i(TAG, "onRestart");
            if ((SystemConfig.getMainUser() == null) && !(this instanceof LoginActivity)
                    && !(this instanceof RegisterActivity) && !(this instanceof PhoneLoginActivity)) {
                //切换到前台了，并且判断，需要重新登陆
                Log.i(TAG, "角色数据被释放，从欢迎页开始");
                Intent intent = new Intent(this, WelcomeActivity.class);
                startActivity(intent);
                finish(this);
            } else {
                onAppSwitchActicty();
            }
        }
    }

    /**
     * App切换到前台后的动作
     */
    protected void onAppSwitchActicty() {

    }

    @Override
    protected void onStop() {
        // Worked case: pressing Home stops the top screen while the process is no longer
        // foreground, so isActive turns false; on return, onRestart sees false and runs the
        // foreground check once.
        if (!isAppOnForeground() && isActive) {
            isActive = false;
            Log.w(TAG, "启动通知");
        }
        super.onStop();
    }

    /**
     * Ignored on the login, phone login and register screens. A missing state extra gives -1,
     * which matches no branch. The onReceive context parameter hides the field, so the wait dialog
     * is built with the receiver's context.
     */
    private BroadcastReceiver mWSStateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "on receive action=" + intent.getAction());
            String action = intent.getAction();

            if (BaseActivity.this instanceof LoginActivity || BaseActivity.this instanceof PhoneLoginActivity
                    || BaseActivity.this instanceof RegisterActivity) {
                return;
            }

            if ("com.vto.wsstate".equalsIgnoreCase(action)) {
                int state = intent.getIntExtra("state", -1);
                if (state == 1) {       //ws断连
                    Log.d(TAG, "onReceive: state 1: ws断连");
                    if (netConnectDlg == null) {
                        netConnectDlg = new FlippingLoadingDialog(context, "网络信号弱,正在努力加载中");
                        netConnectDlg.setWaitMode();
                    }
                    netConnectDlg.show();
                } else if (state == 2) {    // ws连接成功
                    Log.d(TAG, "onReceive: state 2: ws连接成功");
                    if (netConnectDlg != null) {
                        netConnectDlg.dismiss();
                        netConnectDlg = null;
                    }
                } else if (state == 3) {
                    Log.i(TAG, "onReceive: state 3: ws连接错误 onConnectError");
                } else if (state == 4) {
                    Log.i(TAG, "onReceive: state 4: ws断连");
                    // State 4 logs out and opens LoginActivity through the base context, which
                    // needs FLAG_ACTIVITY_NEW_TASK because it is not an activity context.
                    loginOut();
                    Intent loginIntent = new Intent();
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    loginIntent.setClass(context, LoginActivity.class);
                    getBaseContext().startActivity(loginIntent);
                }

            }
        }
    };

    /**
     * Written only by onResume and onPause.
     */
    protected boolean isRunFront;

    /**
     * 登录过期提示
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOffline(OfflineEvent response) {
        // Runs on the main thread and only for screens registered through initEventBus; the
        // confirm dialog's answer returns in onActivityResult under RECODE_OFFLINE.
        Intent intent = new Intent(getBaseContext(), CustomAlertDialog.class).putExtra("titleIsCancel", true)
                .putExtra("msg", "登录过期,是否重新登录？").putExtra("cancel", true);
        startActivityForResult(intent, RECODE_OFFLINE);
    }

    /**
     * Works by reflection over three fields of the InputMethodManager. For each name, if the field
     * holds a View whose context is destContext it is set to null. A View from another context
     * stops the loop, and a null or non-View value moves on to the next name. Any exception, such
     * as a field absent on this platform version, is printed and the next name is tried.
     */
    public static void fixInputMethodManagerLeak(Context destContext) {
        if (destContext == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        String[] arr = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        Field f = null;
        Object obj_get = null;
        for (int i = 0; i < arr.length; i++) {
            String param = arr[i];
            try {
                f = imm.getClass().getDeclaredField(param);
                if (f.isAccessible() == false) {
                    f.setAccessible(true);
                }
                obj_get = f.get(imm);
                if (obj_get != null && obj_get instanceof View) {
                    View v_get = (View) obj_get;
                    if (v_get.getContext() == destContext) {
                        f.set(imm, null);
                    } else {
                        break;
                    }
                }


            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

    }

    /**
     * 判断程序是否在后台的最上层运行
     *
     * @return
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        // A null process list counts as background; otherwise true only when a process named like
        // the package has IMPORTANCE_FOREGROUND.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /************************账号管理******************************/
    public boolean getLoginChannelState(int channel) {
        // The stored value is read as flags indexed by channel, where '1' means enabled. Example:
        // "101" gives true for 0 and 2, false for 1, and false for 3 because it is past the end.
        String regeditChannel = Utils.getValue(this.getBaseContext(), "regeditChannel");
        if (regeditChannel == null) // none stored yet, as when the version check failed on a first start
            return false;
        int len = regeditChannel.length();
        if (channel < len) {
            if (regeditChannel.charAt(channel) == '1') {
                return true;
            }
        }
        return false;
    }

    public boolean getRegeditChannelState(int channel) {
        // Reads the same key with the same logic as getLoginChannelState, so both give the same
        // answer for a given channel.
        String regeditChannel = Utils.getValue(this.getBaseContext(), "regeditChannel");
        if (regeditChannel == null) // none stored yet, as when the version check failed on a first start
            return false;
        int len = regeditChannel.length();
        if (channel < len) {
            if (regeditChannel.charAt(channel) == '1') {
                return true;
            }
        }
        return false;
    }
}
