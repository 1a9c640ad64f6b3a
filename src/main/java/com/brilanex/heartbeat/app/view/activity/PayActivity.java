package com.brilanex.heartbeat.app.view.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.brilanex.heartbeat.app.Constants;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.adpter.ViewpagerGeneralAdapter;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.view.BaseActivity;
import com.brilanex.heartbeat.app.view.page.PayPage;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值和开通VIP：两个 PayPage 标签页，商品类型 0 为心币，1 为VIP（女生为 2，主播会员）
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {
    private static final int FOR_BUY = 0;
    private static final int FOR_VIP = 1;
    private static final int FOR_SVIP = 2;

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
        txt_title.setText("充值");
        List<String> titleName = new ArrayList<>();
        titleName.add("心币充值");
        titleName.add(getString(R.string.vip_btn));
        List<Fragment> pageList = new ArrayList<>();
        pageList.add(newPage(FOR_BUY));
        pageList.add(newPage(SystemConfig.getMainUser().isGirl() ? FOR_SVIP : FOR_VIP));

        ViewPager vpager_page = (ViewPager) findViewById(R.id.vpager_page);
        vpager_page.setAdapter(new ViewpagerGeneralAdapter<Fragment>(getSupportFragmentManager(), pageList, titleName));
        ((PagerSlidingTabStrip) findViewById(R.id.tabs)).setViewPager(vpager_page);
    }

    private Fragment newPage(int payType) {
        Bundle bundle = new Bundle();
        bundle.putInt(Constants.PayType, payType);
        return PayPage.newInstance(bundle);
    }

    @Override
    protected void initView() {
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
}
