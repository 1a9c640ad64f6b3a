/*
 * Callback the pull-to-refresh layout invokes once a refresh starts.
 */
package com.brilanex.heartbeat.app.widght.PullToRefresh;

/**
 * 下拉刷新监听器
 */
public interface PullToRefreshListener {

    public void PullToRefresh();
}
