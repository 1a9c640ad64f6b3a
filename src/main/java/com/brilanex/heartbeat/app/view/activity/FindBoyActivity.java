/*
 * Hosts two BoyListPage tabs in a ViewPager tied to a PagerSlidingTabStrip. Each page gets its
 * sort constant in its own Bundle under Constants.RoomSort. The title bar's right text opens
 * GroupMsgActivity.
 */
package com.brilanex.heartbeat.app.view.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.brilanex.heartbeat.app.Constants;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.adpter.ViewpagerGeneralAdapter;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.view.BaseActivity;
import com.brilanex.heartbeat.app.view.page.BoyListPage;

import java.util.ArrayList;
import java.util.List;

/**
 * 女生找男生：活跃和附近两个 BoyListPage 标签页，右上角进入群发
 */
public class FindBoyActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tab_pager);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initControl() {
        txt_title.setText("找男生");
        txt_right.setText("群发");
        // Titles pair with pages by index, so they must follow the order of the sort array below:
        // FOR_AITALITY first, then FOR_NEAR.
        List<String> titleName = new ArrayList<>();
        titleName.add("活跃");
        titleName.add("附近");
        List<Fragment> pageList = new ArrayList<>();
        for (int sort : new int[]{BoyListPage.FOR_AITALITY, BoyListPage.FOR_NEAR}) {
            Bundle bundle = new Bundle();
            // A fresh Bundle for each page keeps the two sort values apart.
            bundle.putInt(Constants.RoomSort, sort);
            pageList.add(BoyListPage.newInstance(bundle));
        }

        ViewPager vpager_page = (ViewPager) findViewById(R.id.vpager_page);
        // The adapter must be set before setViewPager, because the tab strip builds its tabs from
        // the pager's adapter.
        vpager_page.setAdapter(new ViewpagerGeneralAdapter<Fragment>(getSupportFragmentManager(), pageList, titleName));
        ((PagerSlidingTabStrip) findViewById(R.id.tabs)).setViewPager(vpager_page);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void setListener() {
        txt_back.setOnClickListener(this);
        txt_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                Utils.finish(this);
                break;
            case R.id.txt_right:
                // The right text of the title bar opens group messaging.
                Utils.start_Activity(this, GroupMsgActivity.class);
                break;
        }
    }
}
