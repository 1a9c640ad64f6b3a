/*
 * Shows the user's blocklist and lets them remove entries, talking to the server over the
 * websocket through sendText rather than HTTP. A BlackList request goes out once the service binds
 * and on every pull in either direction. The reply arrives in onMessageResponse, which rebuilds
 * mListItems from its "blackList" JSON array. Tapping a row stores the user id and opens
 * CustomAlertDialog for a result. RESULT_OK sends BlackListDelete with that id, and the delete
 * reply's targetId removes the matching user from the list.
 */
package com.brilanex.heartbeat.app.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.UserBaseInfo;
import com.brilanex.heartbeat.app.net.websocket.CommonResponseEntity;
import com.brilanex.heartbeat.app.net.websocket.WSAction;
import com.brilanex.heartbeat.app.view.BaseActivity;
import com.brilanex.heartbeat.app.websocket.Response;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 描述:黑名单列表
 */
public class BlocklistActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The request code that links the confirmation dialog's result back to onActivityResult.
     */
    private static final int REQUEST_CODE_DEL = 1;
    private PullToRefreshListView mPullListView;
    private ContactAdapter mAdapter;

    private TextView txt_tip;
    /**
     * The same list instance is handed to ContactAdapter. Changes to it must be followed by
     * notifyDataSetChanged.
     */
    private LinkedList<UserBaseInfo> mListItems = new LinkedList<>();
    /**
     * Set when a row is tapped and read when the dialog returns. It is cleared after the delete
     * reply is handled.
     */
    private String selDelUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_blcoklist);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initControl() {
        txt_back.setVisibility(View.VISIBLE);
        txt_title.setText(getString(R.string.block_list));

        txt_tip = findViewById(R.id.tv_nocontent);
        mPullListView = findViewById(R.id.pull_refresh_list);

        // The adapter is built over mListItems, so the message handlers only edit the list and
        // then notify the adapter.
        mAdapter = new ContactAdapter(context, mListItems, true);

        mPullListView.setAdapter(mAdapter);


    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setListener() {
        txt_back.setOnClickListener(this);
        img_right.setOnClickListener(this);

        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down and pull-up both reload the whole blocklist, because the request
                // carries no paging.
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData();
            }

        });

        mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions from the pull-to-refresh list include its header row, so position
                // 1 maps to index 0.
                UserBaseInfo info = mListItems.get(position - 1);
                selDelUserId = info.getUserId();
                String text = String.format(context.getString(R.string.meun_confirm_remove), info.getNickName());

                Intent intent = new Intent(context, CustomAlertDialog.class);
                intent.putExtra("title", "确认移除？");
                intent.putExtra("msg", text);
                intent.putExtra("cancel", true);
                startActivityForResult(intent, REQUEST_CODE_DEL);


            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed removal from this screen's dialog sends a delete. A cancelled dialog
        // sends nothing.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_DEL) {
            Map<String, Object> params = new HashMap<>();
            params.put("targetId", selDelUserId);
            sendText(WSAction.BlackListDelete.getType(), WSAction.BlackListDelete.getAction(), params);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                Utils.finish(this);
                break;
        }
    }

    private void loadData() {
        // Shows the loading text, which the BlackList reply hides again.
        txt_tip.setVisibility(View.VISIBLE);
        txt_tip.setText(R.string.tip_onloading);
        Map<String, Object> params = new HashMap<>();
        sendText(WSAction.BlackList.getType(), WSAction.BlackList.getAction(), params);
    }


    @Override
    public void onServiceBindSuccess() {
        loadData();
    }

    @Override
    public void onMessageResponse(Response response) {
        super.onMessageResponse(response);

        // The reply's type and operation pair is matched against the action enums to choose a
        // branch. Other replies are ignored here.
        CommonResponseEntity msg = (CommonResponseEntity) response.getResponseEntity();
        if (WSAction.BlackList.equals(msg.getType(), msg.getOpera())) {
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                    .enableComplexMapKeySerialization()
                    .create();
            try {
                String jsonStr = msg.getParam().getString("blackList");
                JSONArray list = new JSONArray(jsonStr);
                // The list is cleared before parsing, and Gson results that come back null are
                // skipped. A JSON error stops parsing, but the adapter refresh, tip hiding and
                // refresh completion below still run.
                mListItems.clear();
                int len = list.length();
                for (int i = 0; i < len; i++) {
                    String str = list.getString(i);
                    UserBaseInfo info = gson.fromJson(str, UserBaseInfo.class);
                    if (info != null) {
                        mListItems.add(info);
                    }
                }

            } catch (JSONException ex) {
                ex.printStackTrace();

            }

            mAdapter.notifyDataSetChanged();

            txt_tip.setVisibility(View.INVISIBLE);
            // Ends the pull-to-refresh spinner that either pull direction started.
            mPullListView.onRefreshComplete();

        } else if (WSAction.BlackListDelete.equals(msg.getType(), msg.getOpera())) {
            // 判断黑名单删除，

            try {
                // The server-echoed targetId is used, not selDelUserId.
                String userId = msg.getParam().getString("targetId");
                removeUser(userId);
            } catch (JSONException ex) {
                ex.printStackTrace();

            }
            mAdapter.notifyDataSetChanged();
            selDelUserId = "";
        }
    }

    /**
     * Matches ids without regard to case and removes only the first match. Returning right after
     * the remove keeps the indexed loop from reading past the shortened list.
     */
    private void removeUser(String id) {
        int len = mListItems.size();
        for (int i = 0; i < len; i++) {
            if (mListItems.get(i).getUserId().equalsIgnoreCase(id)) {
                mListItems.remove(i);
                return;
            }
        }
    }


    /**
     * Returns the first user whose id matches without regard to case, or null if none does.
     */
    private UserBaseInfo findUser(String id) {
        for (UserBaseInfo info : mListItems) {
            if (info.getUserId().equalsIgnoreCase(id)) {
                return info;
            }
        }
        return null;
    }


}
