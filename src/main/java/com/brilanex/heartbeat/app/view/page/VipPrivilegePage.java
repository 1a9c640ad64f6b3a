/*
 * Builds a VIP privilege settings screen as a fragment that inflates its layout once and reuses it
 * when the view is recreated. The "OpenType" argument read in onCreate chooses the mode: 1 hides
 * the five privilege controls, and any other value makes this fragment their click listener.
 * onDestroy drops the cached view, activity and control list.
 */
package com.brilanex.heartbeat.app.view.page;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.common.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * vip特权设置界面
 *
 */
public class VipPrivilegePage extends Fragment implements View.OnClickListener {

    private View layout;
    private Activity ctx;
    private Bundle arg;
    private List<View> mViewList = new ArrayList<>(); // 所有的控件
    /**
     * The bundle becomes the fragment's arguments and is read back in onCreate; onCreateView calls
     * getInt on it, so it must not be null.
     */
    public static VipPrivilegePage newInstance(Bundle arg) {
        VipPrivilegePage fragment = new VipPrivilegePage();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arg = getArguments();//获取bundle;
    }

    private int openMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and fills the control list; later calls reuse the cached
        // layout, so the list is not filled twice.
        if (layout == null) {
            ctx = getActivity();
            // Bundle.getInt returns 0 for a missing key, so without "OpenType" the controls stay
            // visible and clickable.
            openMode = arg.getInt("OpenType");
            // Inflating with a null parent leaves the view unattached, so the fragment manager can
            // add it to the container.
            layout = ctx.getLayoutInflater().inflate(R.layout.view_privilege_vip, null);

            mViewList.add(layout.findViewById(R.id.iv_goto_edit)); // 金牌个人Logo
            mViewList.add(layout.findViewById(R.id.tb_hide_send_gift)); // 隐藏送出的礼物
            mViewList.add(layout.findViewById(R.id.tb_hide_rece_gift)); // 隐藏收到的礼物
            mViewList.add(layout.findViewById(R.id.tb_hide_money)); // 隐藏财富等级
            mViewList.add(layout.findViewById(R.id.tb_hide_rank)); // 隐藏排行榜
            // In mode 1 all five controls are gone; otherwise each one routes clicks to onClick,
            // which dispatches on its id.
            if (openMode == 1) {
                 for (View v : mViewList)v.setVisibility(View.GONE);
            } else {
                for (View v : mViewList)v.setOnClickListener(this);
            }
        } else {
            // A view can have only one parent, so a reused layout still attached to an old
            // container must be removed before it is returned.
            ViewGroup parent = (ViewGroup) layout.getParent();
            if (parent != null) {
                parent.removeView(layout);
            }
        }
        return layout;
    }

    @Override
    public void onDestroy() {
        // Nulling layout lets a later onCreateView inflate afresh instead of returning a view from
        // a destroyed instance.
        layout = null;
        ctx = null;
        mViewList.clear();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_goto_edit: // 金牌个人Logo底图
                // 检测判断是否VIP，是则跳转到编辑界面
                Utils.showLongToast(ctx, "未实现，检测是否VIP，是的话跳转到编辑界面");
                break;
            case R.id.tb_hide_send_gift: // 隐藏送出的礼物
                // 检测是否VIP，是则显示是否隐藏礼物开关
                Utils.showLongToast(ctx, "未实现，检测是否VIP，设置隐藏开关");
                break;
            case R.id.tb_hide_rece_gift: // 隐藏收到的礼物
                // 检测是否VIP，是则显示是否隐藏礼物开关
                Utils.showLongToast(ctx, "未实现，检测是否VIP，设置隐藏开关");
                break;
            case R.id.tb_hide_money: // 隐藏财富等级
                // 检测是否VIP，是则显示是否隐藏财富等级开关
                Utils.showLongToast(ctx, "未实现，检测是否VIP，设置隐藏开关");
                break;
            case R.id.tb_hide_rank: // 隐藏排行榜
                // 检测是否VIP，是则显示是否隐藏排行开关
                Utils.showLongToast(ctx, "未实现，检测是否VIP，设置隐藏开关");
                break;
        }
    }
}
