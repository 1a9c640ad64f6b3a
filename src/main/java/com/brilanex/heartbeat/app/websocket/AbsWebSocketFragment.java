/*
 * Keeps the fragment registered with the WSHelper singleton from onViewCreated until onDestroy, so
 * it gets connection events for that span. reconnect is forwarded to WSHelper, and the event
 * callbacks do nothing unless a subclass overrides them.
 */
package com.brilanex.heartbeat.app.websocket;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.brilanex.heartbeat.app.ws.WSHelper;

/**
 * 接收WebSocket消息的Fragment：视图建好后向 WSHelper 注册（随即回调 onServiceBindSuccess），销毁时注销
 */
public abstract class AbsWebSocketFragment extends Fragment implements IWebSocketPage {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WSHelper.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        // Removed before super.onDestroy so no event reaches a fragment being torn down.
        WSHelper.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void reconnect() {
        WSHelper.getInstance().reconnect();
    }

    @Override
    public void onServiceBindSuccess() {
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onConnectError(Throwable throwable) {
    }
}
