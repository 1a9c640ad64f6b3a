/*
 * Shows the current user's friend list and lets them open a friend's profile or delete a friend,
 * exchanging all data as messages through sendText and onMessageResponse. loadInfo clears the list
 * and sends a FriendList request. It runs once the service binding succeeds, on each pull in
 * either direction, and on resume after a FriendApply message has marked the list as changed. A
 * FriendList reply rebuilds mListItems from JSON, and a FriendDelete reply removes that user from
 * the list and from ChatRecordsMgr. Deletion starts with a long press, which remembers the user
 * and asks for confirmation in CustomAlertDialog before the request is sent.
 */
package com.brilanex.heartbeat.app.view.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.adpter.ContactAdapter;
import com.brilanex.heartbeat.app.adpter.TimestampTypeAdapter;
import com.brilanex.heartbeat.app.chat.ChatRecordsMgr;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.UserBaseInfo;
import com.brilanex.heartbeat.app.net.http.NetClient;
import com.brilanex.heartbeat.app.net.websocket.CommonResponseEntity;
import com.brilanex.heartbeat.app.net.websocket.WSAction;
import com.brilanex.heartbeat.app.view.activity.CustomAlertDialog;
import com.brilanex.heartbeat.app.view.activity.UserInfoActivity;
import com.brilanex.heartbeat.app.websocket.ErrorResponse;
import com.brilanex.heartbeat.app.websocket.Response;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 好友列表 界面
 */
public class FriendPage extends BasePage implements View.OnClickListener {

    NetClient netClient;

    private PullToRefreshListView mPullListView;
    private Activity ctx;
    private TextView txt_NoConent;
    private ContactAdapter mAdapter;
    private LinkedList<UserBaseInfo> mListItems = new LinkedList<>();
    /**
     * User id picked by the last long press; it is read when the confirmation dialog returns and
     * reset to empty after a delete reply.
     */
    private String selDelUserId;

    /**
     * Set when a FriendApply message arrives; onResume consumes it to reload the whole list once.
     */
    private boolean isChanged;

    private View layout;

    // 0 体重 1 人气 2 新注册 3 好友
    public static final int FOR_WEIGHT = 0;
    public static final int FOR_VITALITY = 1;
    public static final int FOR_NEW = 2;
    public static final int FOR_FRIEND = 3;

    private int roomSrotType;

    private static final int LOAD_TASK_INIT = 0;
    private static final int LOAD_TASK_MORE = 1;
    private static final int LOAD_TASK_NEW = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        netClient = new NetClient(this.getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view tree is built once per fragment instance; later calls detach and return the
        // cached tree.
        if (layout == null) {
            ctx = getActivity();
            layout = ctx.getLayoutInflater().inflate(R.layout.view_listview_pull, null);
            txt_NoConent = (TextView) layout.findViewById(R.id.tv_nocontent);
            mPullListView = (PullToRefreshListView) layout.findViewById(R.id.pull_refresh_list);
            // 加载列表数据
            mListItems = new LinkedList<>();

            // The adapter gets the same LinkedList instance that loadInfo and onMessageResponse
            // later change, and each change is followed by notifyDataSetChanged to keep the list
            // view in step.
            mAdapter = new ContactAdapter(ctx, mListItems, false);
            mPullListView.setAdapter(mAdapter);
            // 初始化视图
            initViews();
            // 初始化事件监听
            setOnListener();
        } else {
            ViewGroup parent = (ViewGroup) layout.getParent();
            if (parent != null) {
                parent.removeView(layout);// 因为共用一个Fragment视图所以当前的视图可能已经被加载到Activity中所以必须先清除后再加入Activity
            }
        }
        return layout;
    }

    @Override
    public void onDestroy() {
        layout = null;
        ctx = null;
        mAdapter = null;
        mListItems.clear();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so one FriendApply message causes at most one
        // reload here.
        if (isChanged) {
            isChanged = false;
            loadInfo();
        }
    }

    /**
     * 初始化视图
     */
    protected void initViews() {
        if (mListItems.size() > 0) {
            txt_NoConent.setVisibility(View.GONE);
        } else {
            txt_NoConent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 绘制基本元素事件监听
     */
    private void setOnListener() {
        // Pull-down and pull-up both run the same full reload: the list is cleared and refetched,
        // not extended page by page.
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadInfo();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadInfo();
            }
        });
        mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // These positions are treated as offset by one header row, so position - 1 is the
                // index in mListItems; position 1 maps to the first friend.
                UserBaseInfo one = mListItems.get(position - 1);
                Utils.start_Activity(getActivity(), UserInfoActivity.class,
                        new BasicNameValuePair("userId", one.getUserId()));
            }

        });
        // A long press records the friend's id and opens the confirmation dialog for a result;
        // returning true consumes the press so no click follows.
        mPullListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                UserBaseInfo one = mListItems.get(position - 1);
                selDelUserId = one.getUserId();
                // The format placeholder in the localized confirmation string is filled with the
                // friend's nickname.
                String confirmMsg = String.format(getResources().getString(R.string.meun_confirm_del),one.getNickName());
                startActivityForResult(new Intent(getActivity(), CustomAlertDialog.class).putExtra("titleIsCancel", true).putExtra("msg", confirmMsg).putExtra("cancel", true),RECODE_DEL);
                return true;
            }
        });
    }

    /**
     * Request code that ties the dialog result back to the delete flow in onActivityResult.
     */
    private static final int RECODE_DEL = 111;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed dialog for this request code sends FriendDelete with the stored id as
        // targetId; a cancelled dialog leaves selDelUserId as it was.
        if (resultCode == Activity.RESULT_OK && requestCode == RECODE_DEL) {
            Map<String, Object> params = new HashMap<>();
            params.put("targetId", selDelUserId);
            sendText(WSAction.FriendDelete.getType(), WSAction.FriendDelete.getAction(), params);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onServiceBindSuccess() {
        loadInfo();
    }

    /**
     * 初始化数据
     */
    private void loadInfo() {
        // The list is emptied and the loading text is shown before the request goes out, so old
        // entries are not displayed while the reply is pending.
        mListItems.clear();
        mAdapter.notifyDataSetChanged();
        txt_NoConent.setVisibility(View.VISIBLE);
        txt_NoConent.setText(R.string.tip_onloading);
        Map<String, Object> params = new HashMap<>();
        sendText(WSAction.FriendList.getType(), WSAction.FriendList.getAction(), params);
    }

    @Override
    public void onSendMessageError(ErrorResponse error) {

    }

    @Override
    public void onMessageResponse(Response response) {
        CommonResponseEntity msg = (CommonResponseEntity) response.getResponseEntity();
        if (WSAction.FriendList.equals(msg.getType(), msg.getOpera())) {
            Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter()).setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").enableComplexMapKeySerialization().create();
            mListItems.clear();
            try {
                // friendList is a string holding a JSON array. Each element is turned back into
                // JSON text and mapped to UserBaseInfo, and entries that Gson maps to null, such
                // as a JSON null, are skipped. A JSONException stops parsing but keeps the entries
                // already added.
                String jsonStr = msg.getParam().getString("friendList");
                JSONArray list = new JSONArray(jsonStr);
                int len = list.length();
                for (int i = 0; i < len; i++) {
                    String itemJson = list.getString(i);
                    UserBaseInfo info = gson.fromJson(itemJson, UserBaseInfo.class);
                    if (info != null)
                        mListItems.add(info);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            // Ends the pull animation whichever direction started the load; the empty-state text
            // is set INVISIBLE after every FriendList reply, whatever the number of friends.
            mPullListView.onRefreshComplete();
            mAdapter.notifyDataSetChanged();
            txt_NoConent.setVisibility(View.INVISIBLE);
        } else if (WSAction.FriendApply.equals(msg.getType(), msg.getOpera())) {
            // A friend application only marks the list as stale; the reload happens in onResume.
            isChanged = true;
        } else if (WSAction.FriendDelete.equals(msg.getType(), msg.getOpera())) {
            try {
                // The deleted id comes from the reply's targetId, not from selDelUserId. If no
                // loaded friend matches, findUser returns null, and LinkedList.remove(null) leaves
                // the list unchanged because null entries are never added.
                String userId = msg.getParam().getString("targetId");
                UserBaseInfo info = findUser(userId);
                mListItems.remove(info);
                ChatRecordsMgr.getSP().removeOne(userId);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            mAdapter.notifyDataSetChanged();
            selDelUserId = "";
        }
    }

    /**
     * Linear search by user id, ignoring case; returns the first match, or null if none matches.
     */
    private UserBaseInfo findUser(String id) {
        for (UserBaseInfo info : mListItems) {
            if (info.getUserId().equalsIgnoreCase(id))
                return info;
        }
        return null;
    }

}
