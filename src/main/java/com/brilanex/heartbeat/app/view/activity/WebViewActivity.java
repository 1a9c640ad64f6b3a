/*
 * Shows a web page inside the app. initData reads the title and address from the starting intent,
 * initControl shows the title and sets up the WebView with JavaScript on, and initView loads the
 * address, so initView needs both earlier steps to have run. The back key walks the page history
 * before leaving.
 */
package com.brilanex.heartbeat.app.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brilanex.heartbeat.app.Constants;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.view.BaseActivity;

/**
 * 应用内网页：extras "Title" 为导航栏标题，"URL" 为要打开的网址
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    private WebView mWebView;
    private String title, url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is in place for anything the base class
        // does there.
        setContentView(R.layout.activity_webview);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        title = getIntent().getStringExtra(Constants.Title);
        url = getIntent().getStringExtra(Constants.URL);
    }

    @Override
    protected void initControl() {
        txt_title.setText(title);
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // 页面内的链接仍在本页打开
        mWebView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initView() {
        // A missing or empty URL leaves the WebView blank rather than loading anything.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    protected void setListener() {
        txt_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            Utils.finish(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only when the WebView has no earlier page does the key reach the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }
}
