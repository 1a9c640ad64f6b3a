/*
 * Shows the comment list of one circle post in a pull-to-refresh list, with an empty-state text
 * while there are no comments. The view tree is inflated once and kept in layout, so later view
 * recreations reuse it. The data arrives later through SetData, which builds a CommentAdpter from
 * the post and its comment array and then reruns initViews to update the empty-state text. Tapping
 * any row opens UserInfoActivity with no extra arguments.
 */
package com.brilanex.heartbeat.app.view.page;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.adpter.CommentAdpter;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.FriendCircleOne;
import com.brilanex.heartbeat.app.view.activity.UserInfoActivity;

/**
 * 动态详情 评论页面
 */

public class CommentPage extends Fragment {

    private View layout;
    private Activity ctx;
    private FriendCircleOne mData;
    private TextView txt_NoConent;

    private PullToRefreshListView mPullListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated tree is cached in layout, so later calls return the same tree instead of
        // inflating again.
        if (layout == null) {
            ctx = getActivity();
            layout = ctx.getLayoutInflater().inflate(R.layout.view_listview_pull, null);
            initDatas();
            txt_NoConent = (TextView) layout.findViewById(R.id.tv_nocontent);
            mPullListView = (PullToRefreshListView) layout.findViewById(R.id.pull_refresh_list);
            initViews();
            setOnListener();
        } else {
            ViewGroup parent = (ViewGroup) layout.getParent();
            if (parent != null) {
                parent.removeView(layout);// 因为共用一个Fragment视图所以当前的视图可能已经被加载到Activity中所以必须先清除后再加入Activity
            }
        }

        return layout;
    }

    @Override
    public void onDestroy() {
        // References are dropped so the destroyed fragment keeps neither the view tree nor the
        // Activity; a later onCreateView inflates anew.
        layout = null;
        ctx = null;
        mData = null;
        super.onDestroy();
    }

    /**
     * 初始化数据
     */
    private void initDatas() {

    }

    /**
     * 初始化视图
     */
    protected void initViews() {
        boolean bShow;
        // The empty-state text shows when no data has been set yet or the post has zero comments,
        // and hides otherwise.
        if (mData != null && mData.getCommentList().length > 0) {
            bShow = false;
        } else {
            bShow = true;
        }
        txt_NoConent.setVisibility(bShow ? View.VISIBLE : View.GONE);
    }

    private void setOnListener() {
        mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //查看用户信息
                Utils.start_Activity(getActivity(), UserInfoActivity.class);
            }
        });
    }

    /**
     * Must be called after onCreateView, because it uses mPullListView and ctx; the two trailing
     * zeros go to CommentAdpter unchanged.
     */
    public void SetData(FriendCircleOne data) {
        mData = data;
        mPullListView.setAdapter(new CommentAdpter(ctx, mData, mData.getCommentList(), 0, 0));
        initViews();
    }
}
