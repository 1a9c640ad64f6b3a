/*
 * Shows recent conversations, newest first, fed by a websocket connection and the shared
 * ChatRecordsMgr store. Pulling the list sends a GetAllChat request through sendText; when
 * onMessageResponse sees the matching reply it loads the data into ChatRecordsMgr and posts the
 * store on EventBus, and onEventMsg then rebuilds mListItems on the main thread. initViews copies
 * and sorts the store's list again; it runs on resume, on refreshPage, on a new-message reply and
 * on any Integer event. The view is built once, kept in layout across view recreation, and dropped
 * in onDestroy along with the EventBus registration.
 */
package com.brilanex.heartbeat.app.view.page;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.adpter.ChatRecordAdapter;
import com.brilanex.heartbeat.app.chat.ChatRecordUser;
import com.brilanex.heartbeat.app.chat.ChatRecordsMgr;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.net.websocket.CommonResponseEntity;
import com.brilanex.heartbeat.app.net.websocket.WSAction;
import com.brilanex.heartbeat.app.view.activity.ChatActivity;
import com.brilanex.heartbeat.app.websocket.ErrorResponse;
import com.brilanex.heartbeat.app.websocket.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *   最近联系人页面
 */
public class ChatPage extends BasePage implements AdapterView.OnItemClickListener,View.OnClickListener {

    private PullToRefreshListView mPullListView;
    private ChatRecordAdapter mAdapter;
    /**
     * Copy of the store's list, refilled in place on each rebuild so ChatRecordAdapter keeps its
     * reference.
     */
    private List<ChatRecordUser> mListItems;
    private TextView txt_NoConent;
    private Activity ctx;
    private View layout;
    private static final String TAG = "ChatPage";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arg = this.getArguments();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Built only on the first call; later calls detach the kept layout from its previous
        // parent and return it, because a view with a parent cannot be added again.
        if(layout == null){
            ctx = getActivity();
            layout = ctx.getLayoutInflater().inflate(R.layout.view_chat_page, null);
            // Registration happens only with the first build, matching the single unregister in
            // onDestroy.
            EventBus.getDefault().register(this);
            initDatas();
            txt_NoConent = (TextView) layout.findViewById(R.id.tv_nocontent);
            mPullListView = (PullToRefreshListView) layout.findViewById(R.id.pull_refresh_list);
    
            mListItems = new ArrayList<ChatRecordUser>();
            mAdapter = new ChatRecordAdapter(ctx, mListItems);
            mPullListView.setAdapter(mAdapter);
            initViews();
            setOnListener();
        }else{
            ViewGroup parent = (ViewGroup)layout.getParent();
            if(parent != null){
                parent.removeView(layout);
            }
        }
        return layout;
    }

    @Override
    public void onDestroy() {
        // Dropping layout here rather than in onDestroyView is what lets the same view survive
        // view recreation while the fragment lives.
        ctx = null;
        layout = null;
        mAdapter = null;
        mListItems.clear();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
    
    /**
     * Delivered on the main thread when onMessageResponse posts the store; the event object is not
     * used and the store is read again through getSP.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMsg(ChatRecordsMgr base) {
        mListItems.clear();
        mListItems.addAll(ChatRecordsMgr.getSP().getList());
        sortConversationByLastChatTime(mListItems);
        mAdapter.notifyDataSetChanged();
        Log.w(TAG,"聊天数据初始化完毕");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChanged(Integer i) {
        initViews();
        Log.w(TAG,"通过EventBus刷新成功");
    }

    private void initDatas() {
    }

    private Bundle arg;
    @Override
    public void onResume() {
        Log.i(TAG,"onResume");
        super.onResume();
        initViews();
    }
    /**
     *  更新页面
     */
    public void refreshPage(){
        initViews();
    }
    protected void initViews() { 
        // When the store is null the list stays empty and the empty-state text is shown.
        mListItems.clear();
        if(ChatRecordsMgr.getSP() != null){
            mListItems.addAll(ChatRecordsMgr.getSP().getList());
            sortConversationByLastChatTime(mListItems);
        }
        mAdapter.notifyDataSetChanged();
        if (mListItems!=null && mListItems.size() > 0) {
            txt_NoConent.setVisibility(View.GONE);
        } else {
            txt_NoConent.setVisibility(View.VISIBLE);
        }
    }
    /**
     *   设置监听事件
     */
    private void setOnListener() {
        mPullListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        getChatAll();
                    }
                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        getChatAll();
                    }
                });
            mPullListView.setOnItemClickListener(this);
            layout.findViewById(R.id.layout_service).setOnClickListener(this);
    }
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        Log.e("onItemClick", "position = " + position + ";   arg3 = " + arg3);
        // Rows with id -1 are ignored; the chat target comes from the row's ViewHolder tag, so no
        // offset into mListItems is needed.
        if(arg3!=-1){
            ChatRecordAdapter.ViewHolder vh = (ChatRecordAdapter.ViewHolder)arg1.getTag();
            Utils.start_Activity(getActivity(), ChatActivity.class,new BasicNameValuePair("userId",vh.getTargetId()));
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.layout_service:
            // The service entry opens a chat with the fixed userId "1".
            Utils.start_Activity(getActivity(), ChatActivity.class,new BasicNameValuePair("userId","1"));
            break;
        case R.id.layout_sysmsf:// 系统消息
            Utils.showLongToast(ctx, "点击了系统菜单");
            break;
        case R.id.layout_record:
            Utils.showLongToast(ctx, "点击了记录菜单");
            break;
        }
    }

    /**
     * 将会话按照最后聊天时间进行排序
     */
    private void sortConversationByLastChatTime(List<ChatRecordUser> conversationList) {
        Collections.sort(conversationList, new Comparator<ChatRecordUser>() {
            @Override
            public int compare(final ChatRecordUser con1, final ChatRecordUser con2) {
                // Sorts by last active time in descending order: for times 9 and 5 the compare
                // puts 9 first, so the newest conversation is on top; equal times compare as 0.
                if (con1.getLastActiveTime() == con2.getLastActiveTime()) {
                    return 0;
                }
                if (con2.getLastActiveTime() > con1.getLastActiveTime())
                    return 1;
                return -1;
            }
        });
    }

    /**
     *  请求全量聊天信息
     */
    private void getChatAll() {
        Log.w(TAG,"getChatAll 重新请求聊天消息同步");
        // The full-sync request carries no parameters.
        Map<String,Object> params = new HashMap<String,Object>();
        sendText(WSAction.GetAllChat.getType(), WSAction.GetAllChat.getAction(), params);
    }
    
    @Override
    public void onServiceBindSuccess() {
    }

    @Override
    public void onMessageResponse(Response message) {
        Log.w(TAG,"收到消息："+ message.getResponseText()); 
        CommonResponseEntity response = (CommonResponseEntity)message.getResponseEntity();
        // Full sync: the reply's param goes to ChatRecordsMgr as a string, then the store is
        // posted so onEventMsg rebuilds the list.
        if(WSAction.GetAllChat.equals(response.getType(),  response.getOpera())) {//初始化全量消息
            //  解析数据
            ChatRecordsMgr.initData(response.getParam().toString());
            EventBus.getDefault().post(ChatRecordsMgr.getSP());
            mPullListView.onRefreshComplete();
            response.addCount();
            // EventBus calls a MAIN subscriber directly only when posting from the main thread;
            // from another thread onEventMsg is queued, so this check may still see the previous
            // list.
            if (mListItems!=null && mListItems.size() > 0) {
                txt_NoConent.setVisibility(View.GONE);
            } else {
                txt_NoConent.setVisibility(View.VISIBLE);
            }
        }else if(WSAction.NewMsgChat.equals(response.getType(),  response.getOpera())){//收到新的消息，或者发送了消息，重新刷新聊天信息
            //  刷新列表,并将最新的聊天插入第一条
            refreshPage();
        } else if(WSAction.GetAllChatOnCD.equals(response.getType(),  response.getOpera())){//获取最新信息时间间隔太短
            // The server turned down the sync as too soon after the last one; only the pull
            // indicator ends and the user is told to retry later.
            mPullListView.onRefreshComplete();
            Utils.showShortToast(getContext(),"刷新的间隔太短了，等下再试");
        }
    }

    @Override
    public void onSendMessageError(ErrorResponse error) {
        Log.e("WSHelper", " chat send message error:"+ Thread.currentThread().getName());
        // new Handler() binds to the calling thread's Looper, so the indicator update runs on that
        // thread's message queue.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                mPullListView.onRefreshComplete();
            }
        });
    }
}
