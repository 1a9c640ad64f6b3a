/*
 * Lets the user submit written feedback and lists their earlier feedback below the input.
 * loadDataOnVisible posts FeedbackFind and rebuilds mList from the reply's "list" array. Each
 * entry shows its formatted creation time on one line and its content on the next. submit posts
 * FeedbackSubmit while a loading dialog is shown. On success it clears the box and calls
 * loadDataOnVisible again to reload the list. mList is the list the ArrayAdapter shows, so every
 * change needs notifyDataSetChanged to appear.
 */
package com.brilanex.heartbeat.app.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.RequestParams;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.adpter.TimestampTypeAdapter;
import com.brilanex.heartbeat.app.common.DateUtils;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.net.http.HttpResponseCallback;
import com.brilanex.heartbeat.app.view.BaseActivity;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈：提交反馈(FeedbackSubmit)，下方列出自己以前的反馈(FeedbackFind)
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_feedback;
    private ListView lv_feedback;
    /**
     * Backing list of mAdapter. It is cleared and refilled in place, never replaced, so the
     * adapter keeps seeing the same list.
     */
    private List<String> mList = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    /** FeedbackFind 返回的一条反馈 */
    private static class FeedbackInfo {
        /**
         * Gson fills both fields by name from each array element.
         */
        String content;
        /**
         * Parsed by TimestampTypeAdapter. When it is null the entry has no time line.
         */
        Timestamp createTime;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_feedback);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initControl() {
        txt_title.setText("意见反馈");
        et_feedback = (EditText) findViewById(R.id.et_feedback);
        lv_feedback = (ListView) findViewById(R.id.lv_feedback);
        // The empty view shows while mList has no items, for example before the first reply or
        // when the server returns no feedback.
        lv_feedback.setEmptyView(findViewById(R.id.tv_nocontent));
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mList);
        lv_feedback.setAdapter(mAdapter);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void setListener() {
        txt_back.setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                Utils.finish(this);
                break;
            case R.id.btn_submit:
                submit();
                break;
        }
    }

    @Override
    protected void loadDataOnVisible() {
        netClient.post(HttpAction.FeedbackFind, new RequestParams(), new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                // A new Gson is built on each reply, reading Timestamp fields through
                // TimestampTypeAdapter.
                Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter()).setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
                // The list is cleared before parsing, so a reload replaces the entries instead of
                // adding to them.
                mList.clear();
                try {
                    JSONArray array = data.getJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        FeedbackInfo one = gson.fromJson(array.getString(i), FeedbackInfo.class);
                        // An entry with a createTime becomes "<full time>\n<content>"; one with a
                        // null createTime becomes just the content.
                        String time = one.createTime == null ? "" : DateUtils.getTimeFullString(one.createTime) + "\n";
                        mList.add(time + one.content);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a JSONException, so the list shows whatever entries were parsed
                // before the error.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onResponseFailure(String errorCode, String info) {
                showShortToast("提示：" + info);
            }
        });
    }

    private void submit() {
        String content = et_feedback.getText().toString().trim();
        // Input that is only spaces counts as empty, so a toast asks for content and nothing is
        // posted.
        if (TextUtils.isEmpty(content)) {
            showShortToast("请输入反馈内容");
            return;
        }
        hideKeyboard();
        RequestParams params = new RequestParams();
        params.put("content", content);
        // The loading dialog is dismissed in both callbacks.
        getLoadingDialog().show();
        netClient.post(HttpAction.FeedbackSubmit, params, new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                dismissLoadingDialog();
                showShortToast("提交成功，感谢您的反馈");
                et_feedback.setText("");
                // Reloads after a successful submit so the new entry appears in the list.
                loadDataOnVisible();
            }

            @Override
            public void onResponseFailure(String errorCode, String info) {
                dismissLoadingDialog();
                showShortToast("提示：" + info);
            }
        });
    }
}
