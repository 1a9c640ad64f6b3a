/*
 * Opens sub-screens for message settings, the blocklist and an about page, and runs a few account
 * and storage actions directly. initView shows the current cache size and is called again after
 * clearing the cache so the figure refreshes. Clearing chat records is sent as a ClearChat
 * websocket message, and exit logs out before opening the login screen.
 */
package com.brilanex.heartbeat.app.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brilanex.heartbeat.app.Constants;
import com.brilanex.heartbeat.app.R;
import org.apache.http.message.BasicNameValuePair;
import com.brilanex.heartbeat.app.common.FileUtils;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.net.websocket.WSAction;
import com.brilanex.heartbeat.app.view.BaseActivity;

import java.util.HashMap;

/**
 * Title: 系统设置主界面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shows the cache size text from FileUtils, or an error string if reading it throws.
     */
    private TextView txx_cache_size;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initControl() {
        findViewById(R.id.txt_right).setVisibility(View.GONE);
        txt_title.setText("设置");
        txx_cache_size = (TextView) findViewById(R.id.txt_cache_size);
    }

    @Override
    protected void initView() {
        try {
            // Any exception while measuring the cache shows tip_get_cache_error instead of the
            // size.
            txx_cache_size.setText(FileUtils.getTotalCacheSize(getBaseContext()));
        } catch (Exception e) {
            txx_cache_size.setText(getString(R.string.tip_get_cache_error));
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setListener() {
        txt_back.setOnClickListener(this);
        findViewById(R.id.btn_exit).setOnClickListener(this);
        findViewById(R.id.txt_msgtip).setOnClickListener(this);
        findViewById(R.id.txt_black).setOnClickListener(this);
        findViewById(R.id.txt_clear_record).setOnClickListener(this);
        findViewById(R.id.txt_clear_cache).setOnClickListener(this);
        findViewById(R.id.txt_about).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_exit:
            // loginOut runs first, then LoginActivity is started; this screen is not finished
            // here.
            loginOut();
            Utils.start_Activity(this, LoginActivity.class);

            break;

        case R.id.img_back:
            Utils.finish(this);
            break;


        case R.id.txt_black: // 黑名单
            Utils.start_Activity(this, BlocklistActivity.class);
            break;
        case R.id.txt_clear_record: // 清空聊天记录, as the chat tab's 清空 does
            // The request carries an empty parameter map, and no confirmation or result is shown
            // here.
            sendText(WSAction.ClearChat.getType(), WSAction.ClearChat.getAction(), new HashMap<String, Object>());
            break;
        case R.id.txt_clear_cache:
            // 清除缓存
            FileUtils.clearAllCache(getBaseContext());
            Toast.makeText(getBaseContext(), getString(R.string.tip_get_cache_Ok), Toast.LENGTH_LONG).show();
            // initView is run again to show the size after clearing.
            initView();
            break;
        case R.id.txt_msgtip: // 消息设置
            Utils.start_Activity(this, NotifyAciivity.class);
            break;
        case R.id.txt_about: // 关于我们
            // The about page URL is Constants.StaticResUrl plus a fixed path, passed with a title
            // under the URL and Title keys.
            Utils.start_Activity(this, WebViewActivity.class,
                    new BasicNameValuePair("URL", Constants.StaticResUrl + "staticResource/rule/about.html"),
                    new BasicNameValuePair("Title", "关于我们"));
            break;
        }
    }

}
