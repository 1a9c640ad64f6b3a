/*
 * Builds the tab list of the recharge screen. The tabs are a coin page and a membership page. The
 * membership page uses FOR_SVIP for a girl and FOR_VIP otherwise. After those comes one page per
 * distinct coinType found in the type-3 goods of DataConfig.goodList, and last a privilege page
 * opened with OpenType 1. Pages and titles go into two parallel lists that ViewpagerGeneralAdapter
 * pairs by index, and then the tab strip is bound to the pager.
 */
package com.brilanex.heartbeat.app.view.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.brilanex.heartbeat.app.Constants;
import com.brilanex.heartbeat.app.DataConfig;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.adpter.ViewpagerGeneralAdapter;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.GoodInfo;
import com.brilanex.heartbeat.app.view.BaseActivity;
import com.brilanex.heartbeat.app.view.page.PayPage;
import com.brilanex.heartbeat.app.view.page.VipPrivilegePage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * 充值和开通VIP：PayPage 标签页，商品类型 0 为心币，1 为VIP（女生为 2，主播会员）；
 * 再按类型 3 商品的 coinType 每个支付通道一页（MainActivity 载入的 DataConfig.goodList），最后是会员特权（VipPrivilegePage，只看）
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Pay types passed to PayPage under Constants.PayType. FOR_CHANNEL is also the key used to
     * read goods from DataConfig.goodList.
     */
    private static final int FOR_BUY = 0;
    private static final int FOR_VIP = 1;
    private static final int FOR_SVIP = 2;
    private static final int FOR_CHANNEL = 3;
    /**
     * Tab titles indexed by coinType; the empty entries have no title.
     */
    private static final String[] CHANNEL_NAMES = {"支付宝", "", "微信", "微信公众号", "", "", "支付宝网页", "支付派"};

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
        // The TreeSet drops duplicate coinTypes and sorts the rest. For example, goods with types
        // 6, 2 and 2 give one tab for 2, then one for 6.
        Set<Integer> channels = new TreeSet<>();
        List<GoodInfo> channelGoods = DataConfig.goodList.get(FOR_CHANNEL);
        // When no type-3 goods are loaded there are no channel tabs, only the other three.
        if (channelGoods != null) {
            for (GoodInfo info : channelGoods) {
                channels.add(info.getCoinType());
            }
        }
        for (int channel : channels) {
            Fragment page = newPage(FOR_CHANNEL);
            // Adds the channel to the arguments that newPage set, so the page has PayType 3 and
            // its PayChannelType. This relies on PayPage.newInstance storing the Bundle as the
            // page's arguments.
            page.getArguments().putInt(Constants.PayChannelType, channel);
            pageList.add(page);
            // coinType indexes CHANNEL_NAMES directly, so it is expected to lie between 0 and 7.
            titleName.add(CHANNEL_NAMES[channel]);
        }
        Bundle privilege = new Bundle();
        privilege.putInt(Constants.OpenType, 1);
        pageList.add(VipPrivilegePage.newInstance(privilege));
        titleName.add("会员特权");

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
