/*
 * Shows a three-tab feed screen in which each tab is an AlbumListPage given its tab index under
 * "AlbumSort". Tab titles and pages are both built from titileList, so they line up by index.
 * onPageSelected keeps the visible tab in currentPage, which onActivityResult and refreshPage use
 * to choose the page to reload. The right-hand button shows only for a main user whose isGirl() is
 * true. Tapping it either shows a verification prompt or opens ShareActivity; a successful result
 * reloads the visible page at once and marks the others to reload later.
 */
package com.brilanex.heartbeat.app.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brilanex.heartbeat.app.MainActivity;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.UserOperate;
import com.brilanex.heartbeat.app.view.activity.ShareActivity;
import com.brilanex.heartbeat.app.view.activity.VerifyActivity;
import com.brilanex.heartbeat.app.view.dialog.JumpActivityDialog;
import com.brilanex.heartbeat.app.view.fragment.base.TitleFragmentBase;
import com.brilanex.heartbeat.app.view.page.AlbumListPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * 朋友圈
 */
public class Fragment_Dynamic extends TitleFragmentBase implements View.OnClickListener {
    private View img_right;
    private MainActivity mainActivity;
    /**
     * The length of this array sets how many sub pages are created, and each title's position is
     * the "AlbumSort" value passed to its page.
     */
    private String[] titileList = {"最新", "附近", "好友"};
    /**
     * Starts at 0, the first tab, until onPageSelected reports another index; it indexes into
     * fragments.
     */
    private int currentPage = 0;
    private TextView txt_back;

    @Override
    protected View loadViewLayout(ViewGroup container) {
        // Stays null when the host is not a MainActivity; the back-button branch of onClick calls
        // through this reference.
        if (getActivity() instanceof MainActivity)
            mainActivity = (MainActivity) getActivity();
        rootView = mContext.getLayoutInflater().inflate(R.layout.fragment_dynamic, null);
        // The field named img_right holds the view with id txt_right, which is why onClick matches
        // R.id.txt_right for it.
        img_right = rootView.findViewById(R.id.txt_right);
        txt_back = rootView.findViewById(R.id.img_back);
        // The button is visible only when a main user exists and isGirl() is true; with no user or
        // a user whose isGirl() is false it is GONE.
        if (SystemConfig.getMainUser() != null) {
            if (!SystemConfig.getMainUser().isGirl()) {
                img_right.setVisibility(View.GONE);
            } else {
                img_right.setVisibility(View.VISIBLE);
            }
        } else {
            img_right.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Drops the reference to the host activity so this fragment does not keep it after
        // destruction.
        mainActivity = null;
        super.onDestroy();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        img_right.setOnClickListener(this);
        txt_back.setOnClickListener(this);
    }

    @Override
    protected List<String> createSubTitle() {
        // Arrays.asList returns a fixed-size view backed by the array, so it is copied into an
        // ArrayList that can be changed without touching titileList.
        return new ArrayList<String>(Arrays.asList(titileList));
    }

    @Override
    protected LinkedList<Fragment> createSubPage() {
        LinkedList<Fragment> fragments = new LinkedList<>();
        // Each page receives its own index, e.g. the third title "好友" gives a page with AlbumSort
        // 2.
        for (int i = 0; i < titileList.length; i++) {
            Bundle bundle = new Bundle();
            bundle.putInt("AlbumSort", i);
            Fragment page = AlbumListPage.newInstance(bundle);
            fragments.add(page);
        }
        return fragments;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int index) {
        // Recorded so that a later share result or refreshPage reloads the tab the user is
        // viewing.
        currentPage = index;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            // The back view switches the host MainActivity to page 0.
            case R.id.img_back:
                //返回主页
                mainActivity.switchPage(0);
                break;
            case R.id.txt_right:
                // When verification is required, a dialog leading to VerifyActivity is shown and
                // the method returns without opening ShareActivity.
                if (SystemConfig.getMainUser().isNeedIden()) { //是否需要实名认证
                    JumpActivityDialog dialog = new JumpActivityDialog(getActivity(), getString(R.string.verify_jump), null, VerifyActivity.class);
                    dialog.setSubTitle(getString(R.string.verify_jump_sub));
                    dialog.show();
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(mContext, ShareActivity.class);
                // The request code is the ordinal of SendFirendsCircle, and onActivityResult
                // compares against the same ordinal to recognise the reply.
                startActivityForResult(intent, UserOperate.SendFirendsCircle.ordinal());
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == UserOperate.SendFirendsCircle.ordinal()) {
                // Example with currentPage 1: page 1 is refreshed immediately, while pages 0 and 2
                // only get setNeedRefresh so they reload later.
                int len = fragments.size();
                for (int i = 0; i < len; i++) {
                    if (i == currentPage) {
                        ((AlbumListPage) fragments.get(currentPage)).immRefresh();
                    } else {
                        ((AlbumListPage) fragments.get(i)).setNeedRefresh();
                    }
                }
            }
        }
        // The superclass is called for every result, whether or not the share branch above ran.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*当前选择页刷新*/
    public void refreshPage() {
        ((AlbumListPage) fragments.get(currentPage)).refreshPage();
    }
}
