/*
 * A report form for another user, whose id, nickname and room id arrive as intent extras. A fixed
 * list of reason tags is shown in a TagFlowLayout, and the text watcher keeps the character
 * counter and the submit button in step with the description length. On submit, doSend joins the
 * chosen tags, checks the description and posts the report with the blacklist toggle; on success
 * the screen closes. mVals is the one list behind both the tag adapter and the index lookup in
 * doSend, so its order ties each tag position to the text sent.
 */
package com.brilanex.heartbeat.app.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.loopj.android.http.RequestParams;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.common.EmojiFilter;
import com.brilanex.heartbeat.app.common.UIUtils;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.net.http.HttpResponseCallback;
import com.brilanex.heartbeat.app.view.BaseActivity;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import me.iwf.photopicker.PhotoPicker;

import org.json.JSONObject;

public class InformActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 最大输入字数
     */
    private static final int INPUT_MAX = 128;

    private TextView txt_char_num;//字数提示
    private EditText et_info;
    private Button btn_submit;

    private ToggleButton tb_addBlock;
    private String targetId, roomId, targetName;

    private List<String> mVals = new ArrayList<>();
    private TagFlowLayout tag_selected;
    private TagAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden when the form opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_inform);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initControl() {
        txt_back.setVisibility(View.VISIBLE);
        txt_title.setText(getString(R.string.inform_title));

        et_info = (EditText) findViewById(R.id.et_info);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        // Submit starts disabled and is enabled only by TextChange once the text is 1 to INPUT_MAX
        // characters long.
        UIUtils.setButtonEnabled(context, btn_submit, false);
        txt_char_num = (TextView) findViewById(R.id.tv_char_num);

        tb_addBlock = (ToggleButton) findViewById(R.id.tb_accpet_hold);

        tag_selected = (TagFlowLayout) findViewById(R.id.id_flowlayout);

        // The adapter is given mVals itself, so tag positions selected in the layout index
        // straight into the same list doSend reads.
        mAdapter = new TagAdapter<String>(mVals) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                // Each tag is inflated from R.layout.tv without being attached, and the layout
                // adds it itself.
                TextView tv = (TextView) getLayoutInflater().inflate(R.layout.tv, parent, false);
                tv.setText(s);
                return tv;
            }
        };
        tag_selected.setAdapter(mAdapter);

    }

    @Override
    protected void initView() {
        // Shows the current length against INPUT_MAX, for example 0 and 128 on an empty field.
        txt_char_num.setText(String.format(getString(R.string.format_font_num_tip), et_info.getText().toString().length(), INPUT_MAX));
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        targetId = intent.getStringExtra("userId");
        targetName = intent.getStringExtra("nickName");
        // Any of these extras may be absent and then stays null; roomId is sent as is.
        roomId = intent.getStringExtra("roomId");
        // The order of these entries fixes which text each tag position sends.
        mVals.add("诱导我至微信或其他平台");
        mVals.add("本身与照片不符");
        mVals.add("视频黑屏");
        mVals.add("骚扰信息");
        mVals.add("色情相关");
        mVals.add("垃圾广告");
        mVals.add("敲诈骗钱");
        mVals.add("违反法律");
        mVals.add("性别作假");
        mVals.add("其他");


    }

    @Override
    protected void setListener() {
        txt_back.setOnClickListener(this);
        img_right.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        et_info.addTextChangedListener(new TextChange());

        tag_selected.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Selection state is not tracked here; doSend reads it from getSelectedList at
                // submit time.
                return true;
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                doSend();
                break;
            case R.id.img_back://返回上一级
                Utils.finish(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == PhotoPicker.REQUEST_CODE && data != null) {
            data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);

        }
    }

    private void doSend() {
        // 是否至少在TagFlowLayout中选择一个标签item
        Set<Integer> selected = tag_selected.getSelectedList();
        // An empty selection stops the send with a toast before any request is made.
        if (selected.size() < 1) {
            Utils.showShortToast(context, "你还未选择举报类型");
            return;
        }
        // Joins the picked tags in the set's iteration order; for example, positions 3 and 5 give
        // mVals[3] + "," + mVals[5].
        String selTag = null;
        for (Integer integer : selected) {
            if (selTag == null) {
                selTag = mVals.get(integer);
            } else {
                selTag += "," + mVals.get(integer);
            }
        }

        RequestParams params = new RequestParams();
        // Checked after trimming, so text made only of spaces can enable the button but is
        // rejected here as empty.
        String info = et_info.getText().toString().trim();
        // The emoji check runs before the length check, so an over-long text that contains emoji
        // gets the emoji message.
        if (EmojiFilter.containsEmoji(info)) {
            Utils.showShortToast(context, "输入的描述信息不支持表情或特殊符号");
            return;
        } else if (TextUtils.isEmpty(info) || info.length() < 1 || info.length() > INPUT_MAX) {
            Utils.showShortToast(context, "输入的描述信息为空或太长");
            return;
        }
        /**
         * targetId	        被举报的用户id
         * isAddBlack	    否加入黑名单,默认0为否，反之为1
         * typeTag	        举报务类型,
         * descript	        简单描述
         * roomId	        房间表id,举报房间用户时传入
         */
        params.put("targetId", targetId);
        // The server expects "1" to also blacklist the user and "0" otherwise.
        params.put("isAddBlack", tb_addBlock.isChecked() ? "1" : "0");
        params.put("typeTag", selTag);
        params.put("descript", info);
        params.put("roomId", roomId);
        getLoadingDialog(getString(R.string.tip_opring)).show();
        netClient.post(HttpAction.InformUser, params, new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                // On success the field is cleared, a toast shown and the screen finished, with the
                // dialog dismissed last.
                et_info.setText("");
                Utils.showShortToast(context, "已收到您的举报信息");
                Utils.finish(context);
                dismissLoadingDialog();
            }

            @Override
            public void onResponseFailure(String errorCode, String info) {
                dismissLoadingDialog();
                Utils.showShortToast(getBaseContext(), "提示：" + info);
            }

            @Override
            public void onTimeOut() {
                dismissLoadingDialog();
                Utils.showShortToast(context, getString(R.string.tip_load_time_out));
            }
        });
    }

    /**
     * 监听input的变化
     */
    class TextChange implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence cs, int start, int before, int count) {
            // Counts the raw, untrimmed text, unlike the check in doSend.
            int charNum = et_info.getText().length();
            txt_char_num.setText(String.format(getString(R.string.format_font_num_tip), et_info.getText().toString().length(), INPUT_MAX));
            // Valid means 1 to 128 characters; 0 or 129 disables submit and turns the counter red.
            boolean sign = charNum > 0 && charNum <= INPUT_MAX;
            UIUtils.setButtonEnabled(context, btn_submit, sign);
            if (sign) {
                txt_char_num.setTextColor(getResources().getColor(R.color.gray));
            } else {
                txt_char_num.setTextColor(getResources().getColor(R.color.error));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

}
