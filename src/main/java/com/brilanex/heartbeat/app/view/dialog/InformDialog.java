/*
 * Lets the user report another user, optionally also blocking them, and tells a listener how it
 * ended. The constructor builds the view and a NetClient. The OK button calls sendInform, which
 * posts the target id, the block flag and a fixed report type. On success it reports Succeed or
 * SucceedAndBlock and closes; on failure it stays open with a retry label. Cancel and the back
 * area close it and report Cancel. The listener is held in a static field, so every instance
 * shares it and dismiss clears it.
 */
package com.brilanex.heartbeat.app.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.net.http.HttpResponseCallback;
import com.brilanex.heartbeat.app.net.http.NetClient;

import org.json.JSONObject;

/**
 * 告发举报
 */

public class InformDialog extends BaseDialog implements View.OnClickListener {
    public static final int InformReturn_Cancel = 0;//取消
    public static final int InformReturn_Succeed = 1;//成功
    public static final int InformReturn_SucceedAndBlock = 2;//成功并加入了黑名单

    private String targetUserId;
    private CheckBox rb_add_block;
    private TextView btn_ok;
    private Context context;
    public interface OnInformResult {
        void onResult(int resultCode);
    }
    private static OnInformResult onInformResult;
    private static BaseDialog mBaseDialog;
    private String friendCircleId;
    public InformDialog(Context context, String targetUserId) {
        super(context);
        this.context = context;
        this.targetUserId = targetUserId;
        mBaseDialog=new BaseDialog(context);
        netClient = new NetClient(context);
        init();
    }

    public void setFriendCircleId(String friendCircleId) {
        this.friendCircleId = friendCircleId;
    }

    private NetClient netClient;

    private void init() {
        setContentView(R.layout.layout_dialog_inform);
        rb_add_block=(CheckBox)findViewById(R.id.rb_add_block);
        btn_ok=(TextView)findViewById(R.id.btn_ok);

        btn_ok.setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.layout_back).setOnClickListener(this);
    }

    public void setReturnListener(OnInformResult listener) {
        onInformResult = listener;
    }

    @Override
    public void dismiss() {
        // Clears the context and listener before closing, so no result can be delivered after
        // this; super.dismiss runs only while the dialog is showing.
        context = null;
        onInformResult = null;
        if (isShowing()) {
            super.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
            case R.id.btn_cancel:
                // Calls the base dismiss, not the override, so the listener is still set for the
                // Cancel callback below.
                super.dismiss();

                if (onInformResult != null) {
                    onInformResult.onResult(InformReturn_Cancel);
                }
                break;
            case R.id.btn_ok:
               sendInform();
                break;
        }
    }
    //targetId:String 目标用户Id
    // isAddBlack:String "1": 加入黑名单 "0"：不加入黑名单
    //typeTag:String 举报内容
    public void sendInform(){
        final RequestParams rps = new RequestParams();
        rps.put("targetId", targetUserId);
        // Read once and captured, so the reported result matches the checkbox state at send time;
        // for example, checked sends isAddBlack "1" and later reports SucceedAndBlock.
        final boolean isAddBlock=rb_add_block.isChecked();
        rps.put("isAddBlack", isAddBlock ? "1" : "0");
        rps.put("typeTag", "聊天内容违规");
        btn_ok.setText(R.string.tip_opring);
        netClient.post(HttpAction.InformUser, rps, new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
               //告密成功
                if (onInformResult != null) {
                    onInformResult.onResult(isAddBlock?InformReturn_SucceedAndBlock:InformReturn_Succeed);
                }
                // Runs after the callback because the override nulls the listener.
                InformDialog.this.dismiss();
            }

            @Override
            public void onResponseFailure(String errorCode, String errorMessage) {
                // The dialog stays open; pressing OK again sends the same request.
                btn_ok.setText("再次尝试");
                Utils.showShortToast(getContext(), "提示：" + errorMessage);
            }
        });
    }

}
