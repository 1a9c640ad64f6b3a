/*
 * Builds its view once and loads its data once per instance, the first time the page is both
 * resumed and visible. onResume and setUserVisibleHint both call lazyLoad, which runs initData
 * only when the hint is true, the view exists and nothing has loaded yet. onDestroy clears both,
 * so a reused instance starts over.
 */
package com.brilanex.heartbeat.app.view.page;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * 懒加载页面基类：视图只建一次（initView），页面第一次对用户可见时加载数据（initData）
 */
public abstract class BaseFragment extends Fragment {
    protected String TAG = getClass().getSimpleName();
    protected Activity mContext;
    protected View mRootView;
    /**
     * 首次加载已完成，之后再显示页面不再自动加载
     */
    protected boolean isFirstLoadDone;

    public abstract View initView();

    public abstract void initData();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A kept root view that is still attached to an old container is detached first, because a
        // view can have only one parent.
        if (mRootView == null) {
            mRootView = initView();
        } else if (mRootView.getParent() != null) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed()) {
            lazyLoad();
        }
    }

    private void lazyLoad() {
        // For example, a pager page resumed while off-screen skips this. When it is swiped into
        // view, setUserVisibleHint(true) finds it resumed and loads it.
        if (getUserVisibleHint() && mRootView != null && !isFirstLoadDone) {
            isFirstLoadDone = true;
            initData();
        }
    }

    @Override
    public void onDestroy() {
        // 同一实例可能被重新加入，届时重建视图并重新加载
        mRootView = null;
        isFirstLoadDone = false;
        super.onDestroy();
    }
}
