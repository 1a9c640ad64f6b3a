/*
 * Shows the user's friend list, fetched over the websocket connection, and lets the user open a
 * friend's profile or delete a friend. loadData sends a FriendList request once
 * onServiceBindSuccess fires, and onMessageResponse parses the reply's friendList JSON with Gson
 * into mList, which the adapter shares. Deleting runs in three steps tied together by
 * selDelUserId: the adapter's delete button stores the id and opens a confirm dialog for result,
 * onActivityResult sends FriendDelete on OK or clears the id otherwise, and the FriendDelete reply
 * removes the user and clears the id. A floating TextView is added to the window for the SideBar's
 * letter popup and must be removed in onDestroy.
 */
package com.brilanex.heartbeat.app.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.adpter.ContactAdapter;
import com.brilanex.heartbeat.app.adpter.TimestampTypeAdapter;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.UserBaseInfo;
import com.brilanex.heartbeat.app.net.websocket.CommonResponseEntity;
import com.brilanex.heartbeat.app.net.websocket.WSAction;
import com.brilanex.heartbeat.app.view.BaseActivity;
import com.brilanex.heartbeat.app.websocket.Response;
import com.brilanex.heartbeat.app.widght.SelectPicPopupWindow;
import com.brilanex.heartbeat.app.widght.SideBar;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView lvContact;
    private List<UserBaseInfo> mList = new ArrayList<UserBaseInfo>();
    private ContactAdapter mAdapter;
    private TextView mDialogText;
    private WindowManager mWindowManager;
    private SideBar indexBar;
    private TextView txt_noMsg;
    private TextView txt_tip;
    private SelectPicPopupWindow menuWindow;
    private static final int REQUEST_CODE_DEL = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_friends);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initControl() {
        // The window manager is kept in a field because the same instance is needed again in
        // onDestroy to remove mDialogText.
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        txt_tip = (TextView) findViewById(R.id.tv_nocontent);
        lvContact = (ListView) findViewById(R.id.lvContact);
        // Inflated with no parent, so it gets no layout params from a container; the WindowManager
        // params built below are the only ones it has.
        mDialogText = (TextView) LayoutInflater.from(context).inflate(R.layout.list_position, null);
        mDialogText.setVisibility(View.INVISIBLE);
        indexBar = (SideBar) findViewById(R.id.sideBar);
        indexBar.setListView(lvContact);
        // FLAG_NOT_TOUCHABLE and FLAG_NOT_FOCUSABLE let touches and focus pass through this
        // overlay to the list and side bar underneath, and WRAP_CONTENT keeps it only as large as
        // the letter it shows.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // This view is removed from the window again in onDestroy, however the screen closes.
        mWindowManager.addView(mDialogText, lp);
        indexBar.setTextView(mDialogText);
        // The adapter holds the same mList instance, so the addAll and remove calls in
        // onMessageResponse only reach the screen after notifyDataSetChanged.
        mAdapter = new ContactAdapter(this,mList,false);
        lvContact.setAdapter(mAdapter);
        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setText(getText(R.string.title_friends));
    }

    @Override
    public void onDestroy() {
        // Must pair with the addView in initControl; a view still attached to the window manager
        // after the activity is destroyed leaks the window.
        mWindowManager.removeView(mDialogText);
        super.onDestroy();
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
        lvContact.setOnItemClickListener(this);
        mAdapter.setOnDelClicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty selDelUserId means a delete is still waiting for its FriendDelete
                // reply. It is reset to "" when that reply arrives or the dialog is cancelled.
                if (!TextUtils.isEmpty(selDelUserId)) {
                    showLongToast("你正在删除某个人，请稍后");
                    return;
                }

                // The delete button's tag carries the friend's user id as a String; it stays in
                // selDelUserId until the delete finishes or is cancelled.
                selDelUserId = (String) v.getTag();

                // The nickname for the confirm text is taken from the case-insensitive lookup in
                // mList.
                UserBaseInfo delUser = findUser(selDelUserId);
                String msg = String.format(context.getString(R.string.meun_confirm_del),delUser.getNickName());

                Intent in = new Intent(FriendsActivity.this.context, CustomAlertDialog.class);
                String title = "确认删除？";
                in.putExtra("title", title);
                in.putExtra("msg", msg);
                in.putExtra("cancel",true);
                // The dialog's answer returns through onActivityResult under REQUEST_CODE_DEL.
                FriendsActivity.this.context.startActivityForResult(in, REQUEST_CODE_DEL);

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On OK the delete is sent but selDelUserId is kept, so further deletes stay blocked until
        // the FriendDelete reply arrives.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_DEL) {
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("targetId", selDelUserId);
            this.sendText(WSAction.FriendDelete.getType(), WSAction.FriendDelete.getAction(), param);
        } else if (requestCode == REQUEST_CODE_DEL) {
            // Any other result for this request, such as a cancelled dialog, clears the id so a
            // new delete can begin.
            selDelUserId = "";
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


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mList directly because this ListView has no header rows.
        UserBaseInfo friend = mList.get(position);
        Utils.start_Activity(this,UserInfoActivity.class,
                new BasicNameValuePair("userId",
                        friend.getUserId()));
    }

    @Override
    public void onServiceBindSuccess() {
        // The friend list request is only sent once the base reports the service as bound.
        loadData();
    }

    @Override
    public void onMessageResponse(Response resp) {
        super.onMessageResponse(resp);

        CommonResponseEntity respEntity = (CommonResponseEntity)resp.getResponseEntity();

        // WSAction.equals matches the message on both its type and opera fields.
        if (WSAction.FriendList.equals(respEntity.getType(), respEntity.getOpera())) {
            //好友列表
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                    .enableComplexMapKeySerialization()
                    .create();

            JSONObject json = respEntity.getParam();
            try {
                String friendList = json.getString("friendList");
                List<UserBaseInfo> data = gson.fromJson(friendList, new TypeToken<List<UserBaseInfo>>() {
                }.getType());

                // mList is not cleared first, so each FriendList reply appends to the rows already
                // shown.
                mList.addAll(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Runs even when parsing failed, so the loading tip is hidden whether or not rows were
            // added.
            mAdapter.notifyDataSetChanged();

            txt_tip.setVisibility(View.INVISIBLE);
        } else if (WSAction.FriendApply.equals(respEntity.getType(), respEntity.getOpera())) {
            showLongToast("添加成功，TA已经是你的好友了");
        } else if (WSAction.FriendDelete.equals(respEntity.getType(), respEntity.getOpera())) {
            try {
                JSONObject param = respEntity.getParam();

                String targetId = param.getString("targetId");
                // findUser returns null when no id matches; List.remove(null) then finds nothing
                // and leaves the list unchanged.
                UserBaseInfo user = findUser(targetId);

                mList.remove(user);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mAdapter.notifyDataSetChanged();
            // Clearing the id unblocks the delete button for the next friend.
            selDelUserId = "";
        }
    }

    /**
     * Shows the loading tip, which the FriendList reply later hides; the request carries an empty
     * parameter map.
     */
    private void loadData() {
        txt_tip.setVisibility(View.VISIBLE);
        txt_tip.setText(R.string.tip_onloading);

        Map<String, Object> param = new HashMap<String, Object>();
        this.sendText(WSAction.FriendList.getType(),WSAction.FriendList.getAction(), param);
    }

    private String selDelUserId;
    /**
     * Scans mList in order and returns the first entry whose id matches ignoring case, or null
     * when nothing matches or the list is empty.
     */
    private UserBaseInfo findUser(String userId) {
        UserBaseInfo retVal = null;

        for (UserBaseInfo info : mList) {
            if (info.getUserId().equalsIgnoreCase(userId))  {
                retVal = info;

                break;
            }
        }

        return retVal;
    }
}
