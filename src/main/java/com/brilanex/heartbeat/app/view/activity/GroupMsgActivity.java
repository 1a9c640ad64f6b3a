/*
 * Loads a list of preset group-message texts from the server, shows them in a single-column list
 * and lets the user pick one, with the first entry picked by default. Three batch buttons each
 * send the picked text with send type 0, 1 or 2, but only if the user's VIP level is high enough;
 * otherwise a dialog offers a purchase. The shared fields list, madapt and GroupMeg_Content link
 * the loading callback, the item-click listener and seedMsg. A successful send stores the returned
 * message count, refreshes its label and asks over the websocket for all chats again.
 */
package com.brilanex.heartbeat.app.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.RequestParams;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.adpter.GroupMessageAdapt2;
import com.brilanex.heartbeat.app.adpter.TimestampTypeAdapter;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.GroupMessageInfo;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.net.http.HttpResponseCallback;
import com.brilanex.heartbeat.app.net.websocket.WSAction;
import com.brilanex.heartbeat.app.view.BaseActivity;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内容描述： 群发消息界面
 */
public class GroupMsgActivity extends BaseActivity implements View.OnClickListener {

    private final static int SEND_COST = 1;

    private static final int GOTO_PAY = 998;

    /**
     * 最大输入字数
     */
    private static final int INPUT_MAX = 64;

    private List<GroupMessageInfo> list = new ArrayList<>();
    private GroupMessageInfo message_info;
    private GroupMessageAdapt2 madapt;

    private RecyclerView rv_group_message;
    private TextView tv_info, txt_msg_count;//提示信息

    private Button btn_vip1, btn_vip2, btn_vip3;
    private String GroupMeg_Content = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is inflated before the base onCreate runs, so view lookups made from then on
        // find this layout's views.
        setContentView(R.layout.activity_group_send);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initControl() {
        txt_back.setVisibility(View.VISIBLE);
        txt_title.setText(getString(R.string.group_send_title));

        txt_msg_count = (TextView) findViewById(R.id.tv_msg_num);
        btn_vip1 = (Button) findViewById(R.id.btn_batch1);
        btn_vip2 = (Button) findViewById(R.id.btn_batch2);
        btn_vip3 = (Button) findViewById(R.id.btn_batch3);

        tv_info = (TextView) findViewById(R.id.tv_info);
    }

    @Override
    protected void initView() {

        if (SystemConfig.getMainUser() != null) {
            // The three labels fill the same format string with the pairs 10/1, 15/2 and 20/3.
            txt_msg_count.setText(String.format(getString(R.string.group_msg_nub), SystemConfig.getMainUser().getPrivateLetterNum()));
            btn_vip1.setText(String.format(getString(R.string.group_batch_send), 10, 1));
            btn_vip2.setText(String.format(getString(R.string.group_batch_send), 15, 2));
            btn_vip3.setText(String.format(getString(R.string.group_batch_send), 20, 3));
        } else {
            // Without a main user the labels keep their layout defaults and reload() is called
            // instead.
            reload();
        }
    }

    @Override
    protected void initData() {
        rv_group_message = (RecyclerView) findViewById(R.id.rv_group_message);
        // A grid with a span count of 1 lays the items out as a plain vertical list.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
        rv_group_message.setLayoutManager(mLayoutManager);

        RequestParams params = new RequestParams();
        netClient.post(HttpAction.GetMessages, params, new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                // Timestamp fields go through TimestampTypeAdapter, and other dates use a pattern
                // with milliseconds and a zone offset.
                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                        .create();
                try {
                    // If "data" is missing or an element fails to parse, the JSONException is only
                    // printed, and the adapter and click listener are not attached.
                    JSONArray messageList = data.getJSONArray("data");
                    int len = messageList.length();
                    for (int i = 0; i < len; i++) {
                        message_info = gson.fromJson(messageList.get(i).toString(), GroupMessageInfo.class);
                        list.add(message_info);
                    }
                    // Preselects the first message so a send without any tap still has text; with
                    // an empty list the content stays "".
                    if (list.size() > 0) {
                        GroupMeg_Content = list.get(0).getMessage();
                    }

                    madapt = new GroupMessageAdapt2(getApplicationContext(), list);
                    rv_group_message.setAdapter(madapt);
                    // Must run after madapt is assigned, because initListener registers the
                    // listener on it.
                    initListener();
                    madapt.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseFailure(String errorCode, String info) {
                // The adapter is still attached with whatever the list holds, which is empty on a
                // first load, but no click listener is registered on this path.
                madapt = new GroupMessageAdapt2(getApplicationContext(), list);
                rv_group_message.setAdapter(madapt);
                Utils.showShortToast(context, "提示：" + info);
            }
        });
    }

    private void initListener() {
        madapt.setOnRecyclerViewItemClickListener(new GroupMessageAdapt2.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // A tap stores the chosen text for seedMsg and moves the highlight, and the full
                // refresh redraws the old and new rows.
                GroupMeg_Content = list.get(position).getMessage();
                madapt.setThisPosition(position);
                madapt.notifyDataSetChanged();
            }
        });
    }

    /********************************  群发信息  *************************************/
    private void seedMsg(int type) {
        // Blocks only when both are short: with 0 messages left and 12 coins the send still goes
        // ahead, and the same holds for 1 message and 0 coins.
        if (SystemConfig.getMainUser().getPrivateLetterNum() < 1 &&//剩余群发次数不足
                (SystemConfig.getMainUser().getTotalCoin() < 10)) { //颜值不足
            // The dialog reply comes back to onActivityResult under GOTO_PAY.
            startActivityForResult(new Intent(getBaseContext(), CustomAlertDialog.class)
                    .putExtra("titleIsCancel", true)
                    .putExtra("msg", "颜值和小纸条不足，是否现在就去购买")
                    .putExtra("cancel", true), GOTO_PAY);

        } else {
            hideKeyboard();
            RequestParams params = new RequestParams();
            params.put("userId", SystemConfig.getMainUser().getUserId());
            params.put("message", GroupMeg_Content);
            // Receives 0, 1 or 2 from onClick, depending on which batch button was pressed.
            params.put("sendNumType", type);//群发件类型
            getLoadingDialog(getString(R.string.tip_opring)).show();

            netClient.post(HttpAction.GroupSendMsg, params, new HttpResponseCallback() {
                @Override
                public void onResponseSuccess(JSONObject data) {
                    dismissLoadingDialog();
                    try {
                        // If "privateLetterNum" is missing, the old count is kept but the label
                        // below is still refreshed.
                        SystemConfig.getMainUser().setPrivateLetterNum(data.getInt("privateLetterNum"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //刷新小纸条数量
                    txt_msg_count.setText(String.format(getString(R.string.group_msg_nub),
                            SystemConfig.getMainUser().getPrivateLetterNum()));

                    Utils.showShortToast(context, "群发成功");
                    Log.w("BaseActivity", "seedMsg 重新请求聊天消息同步");
                    final Map<String, Object> params = new HashMap<>();
                    // Sends GetAllChat over the websocket with an empty parameter map.
                    sendText(WSAction.GetAllChat.getType(), WSAction.GetAllChat.getAction(), params);
                }

                @Override
                public void onResponseFailure(String errorCode, String info) {
                    Utils.showShortToast(context, "提示：" + info);
                    // The loading dialog is dismissed on success, failure and timeout alike.
                    dismissLoadingDialog();
                }

                @Override
                public void onTimeOut() {
                    Utils.showShortToast(context, getString(R.string.tip_load_time_out));
                    dismissLoadingDialog();
                }
            });
        }
    }

    @Override
    protected void setListener() {
        txt_back.setOnClickListener(this);
        img_right.setOnClickListener(this);
        btn_vip1.setOnClickListener(this);
        btn_vip2.setOnClickListener(this);
        btn_vip3.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read before the switch, so getMainUser() must be non-null even when only the back button
        // is pressed.
        int vipId = SystemConfig.getMainUser().getVipId();
        switch (v.getId()) {
            case R.id.img_back://返回上一级
                Utils.finish(this);
                break;
            case R.id.btn_batch1:
                // Batch 1 needs VIP level 2 or more, batch 2 needs 3 and batch 3 needs 4; with
                // vipId 3, batches 1 and 2 send and batch 3 opens the purchase prompt.
                if (vipId < 2) {
                    GotPay();
                } else {
                    seedMsg(0);
                }
                break;
            case R.id.btn_batch2:
                if (vipId < 3) {
                    GotPay();
                } else {
                    seedMsg(1);
                }
                break;
            case R.id.btn_batch3:
                if (vipId < 4) {
                    GotPay();
                } else {
                    seedMsg(2);
                }
                break;
            default:
                break;
        }
    }

    /*****
     * Vip等级不够时提示去购买
     ****/
    private void GotPay() {
        // Uses the same request code as the shortage prompt in seedMsg, so confirming either one
        // leads to PayActivity.
        startActivityForResult(new Intent(getBaseContext(), CustomAlertDialog.class)
                .putExtra("titleIsCancel", true)
                .putExtra("msg", "Vip等级不够，是否现在就去购买")
                .putExtra("cancel", true), GOTO_PAY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirming reply to GOTO_PAY opens PayActivity; a cancelled dialog does nothing.
        if (resultCode == RESULT_OK && requestCode == GOTO_PAY) {
            Utils.start_Activity(context, PayActivity.class);

        }
    }

    /**
     * 监听input的变化
     */
    class TextChange implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence cs, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence cs, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
