/*
 * Shows one text conversation with a single user and sends new messages to them. initData picks
 * the peer profile in this order: from the intent, then from the peer's stored ChatRecordsMgr
 * record, then a system-user profile built from the id. A sent message is not added to the list
 * here. The list changes only through refresh(), which reloads the peer's record from
 * ChatRecordsMgr and clears its unread count. refresh() runs after a NewMsgChat WebSocket response
 * or a ChatRecordsMgr event. One ViewPager page holds a grid of smiley codes, and tapping one
 * inserts it into the input box.
 */
package com.brilanex.heartbeat.app.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.adpter.ExpressionPagerAdapter;
import com.brilanex.heartbeat.app.adpter.MessageAdapter;
import com.brilanex.heartbeat.app.chat.ChatMsgType;
import com.brilanex.heartbeat.app.chat.ChatRecordsMgr;
import com.brilanex.heartbeat.app.common.SmileUtils;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.UserBaseInfo;
import com.brilanex.heartbeat.app.net.websocket.CommonResponseEntity;
import com.brilanex.heartbeat.app.net.websocket.WSAction;
import com.brilanex.heartbeat.app.view.BaseActivity;
import com.brilanex.heartbeat.app.view.dialog.GiftAffirmDialog;
import com.brilanex.heartbeat.app.view.dialog.GiftBottomDialog;
import com.brilanex.heartbeat.app.websocket.Response;
import com.brilanex.heartbeat.app.widght.ExpandGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 与一个用户聊天（extra "userId"，没有时为在线客服"1"；"userData" 为对方资料）。
 * 消息来自 ChatRecordsMgr，文字经 WebSocket(NewMsgChat) 发出，服务器回推后刷新
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 表情面板上的表情码（SmileUtils 显示成图片）
     */
    private static final String[] SMILES = {"[微笑]", "[大笑]", "[害羞]", "[爱心]", "[鼓掌]", "[流泪]", "[生气]", "[再见]"};

    /**
     * Peer id, "1" when the intent has none. It is the key for every ChatRecordsMgr lookup and the
     * targetId of every sent message.
     */
    private String userId;
    /**
     * Never null once initData ends. The title, the gift button and the profile link all depend on
     * its isSystemUser flag.
     */
    private UserBaseInfo userData;

    private ListView listView;
    private EditText et_info;
    private ViewPager vp_smile;
    private MessageAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_chat);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        userId = getIntent().getStringExtra("userId");
        if (userId == null) {
            userId = "1";
        }
        userData = (UserBaseInfo) getIntent().getSerializableExtra("userData");
        // getSP() can be null, so it is checked before the record is looked up. The lookup runs
        // twice, once to test for a record and once to read it.
        if (userData == null && ChatRecordsMgr.getSP() != null
                && ChatRecordsMgr.getSP().findRecordForUserId(userId) != null) {
            userData = ChatRecordsMgr.getSP().findRecordForUserId(userId).getUserBaseInfoWsVo();
        }
        // Last fallback is a profile filled by initToSystemUser from the id, so later code can
        // read userData without null checks.
        if (userData == null) {
            userData = new UserBaseInfo();
            userData.initToSystemUser(userId);
        }
    }

    @Override
    protected void initControl() {
        txt_back.setVisibility(View.VISIBLE);
        txt_title.setText(userData.getNickName());
        listView = (ListView) findViewById(R.id.list_view);
        et_info = (EditText) findViewById(R.id.et_info);
        vp_smile = (ViewPager) findViewById(R.id.view_pager);
        // The adapter starts with no record; refresh() at the end of initView gives it one.
        mAdapter = new MessageAdapter(context, null);
        listView.setAdapter(mAdapter);
        // System users get no profile text and no gift button. onClick checks isSystemUser again
        // for txt_right because the view keeps its click listener.
        if (!userData.isSystemUser()) {
            txt_right.setText("资料");
        } else {
            findViewById(R.id.iv_gift).setVisibility(View.GONE);
        }
    }

    @Override
    protected void initView() {
        ExpandGridView grid = (ExpandGridView) View.inflate(context, R.layout.gift_gridview, null);
        // The stock adapter builds each TextView, then its text is replaced by SmileUtils'
        // spannable so the cell shows the smiley image instead of the code.
        grid.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, SMILES) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(SmileUtils.getSmiledText(getContext(), getItem(position)));
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Inserts the smiley at the cursor position instead of appending, so a smiley
                // chosen mid-sentence lands where the cursor is.
                et_info.getText().insert(et_info.getSelectionStart(), SmileUtils.getSmiledText(context, SMILES[position]));
            }
        });
        List<View> pages = new ArrayList<>();
        pages.add(grid);
        vp_smile.setAdapter(new ExpressionPagerAdapter(pages));
        // First load of the conversation; it needs mAdapter and listView from initControl.
        refresh();
    }

    @Override
    protected void setListener() {
        txt_back.setOnClickListener(this);
        txt_right.setOnClickListener(this);
        findViewById(R.id.iv_left).setOnClickListener(this);
        findViewById(R.id.iv_gift).setOnClickListener(this);
        findViewById(R.id.btn_send).setOnClickListener(this);
        et_info.setOnClickListener(this);
        // Registers this activity so onEventMsg receives ChatRecordsMgr posts.
        initEventBus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                Utils.finish(this);
                break;
            case R.id.txt_right:
                if (!userData.isSystemUser()) {
                    Utils.start_Activity(this, UserInfoActivity.class, new BasicNameValuePair("userId", userId));
                }
                break;
            case R.id.iv_left:
                hideKeyboard();
                // The keyboard is hidden before the smiley pager is toggled, so the two don't
                // share the screen.
                vp_smile.setVisibility(vp_smile.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.et_info:
                // Tapping the input box hides the smiley pager so the keyboard can take its place.
                vp_smile.setVisibility(View.GONE);
                break;
            case R.id.iv_gift:
                new GiftBottomDialog(this, userId, userData.getSex(), GiftAffirmDialog.GIFT_CHANNEL_CHAT).show();
                break;
            case R.id.btn_send:
                sendMsg();
                break;
        }
    }

    private void sendMsg() {
        // Text is trimmed, so "  hi " is sent as "hi" and input that is only spaces sends nothing.
        String text = et_info.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("targetId", userId);
        params.put("msgType", ChatMsgType.TEXT.getText());
        params.put("message", text);
        // There is no local echo: the message shows only after the server pushes NewMsgChat back
        // and onMessageResponse calls refresh().
        sendText(WSAction.NewMsgChat.getType(), WSAction.NewMsgChat.getAction(), params);
        // The box is cleared as soon as the request goes to sendText, not when the server replies.
        et_info.setText("");
    }

    /**
     * 重新取对方的记录（第一条消息到来时才会建立），显示出的消息都已读
     */
    private void refresh() {
        // The record is null before the first message or when there is no manager, and the adapter
        // is then given null.
        mAdapter.setRecord(ChatRecordsMgr.getSP() == null ? null : ChatRecordsMgr.getSP().findRecordForUserId(userId));
        if (ChatRecordsMgr.getSP() != null) {
            ChatRecordsMgr.getSP().clearUnread(userId);
        }
        // Scrolls to the newest message, which is the last adapter position.
        listView.setSelection(mAdapter.getCount() - 1);
    }

    /**
     * 聊天记录全量同步或清空后
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMsg(ChatRecordsMgr mgr) {
        // Any ChatRecordsMgr post triggers a reload on the main thread, whatever the post
        // contains.
        refresh();
    }

    @Override
    public void onMessageResponse(Response response) {
        super.onMessageResponse(response);
        // The cast assumes every response entity arriving here is a CommonResponseEntity.
        CommonResponseEntity msg = (CommonResponseEntity) response.getResponseEntity();
        // MainActivity 先收到并记入 ChatRecordsMgr（收发双方都会收到）
        if (WSAction.NewMsgChat.equals(msg.getType(), msg.getOpera())) {
            // Refreshes on every NewMsgChat, not only on messages with this peer; refresh() still
            // reads only this peer's record.
            refresh();
        }
    }
}
