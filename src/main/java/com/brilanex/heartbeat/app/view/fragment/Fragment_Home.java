/*
 * Builds the home screen of five tabs, each a RoomListPage given its tab index under "RoomSort".
 * The selected tab, kept in currentPage by onPageSelected, decides what the right-hand icon shows
 * and does. On tab 3 it opens a city picker. On tabs 0 and 1 it opens FindBoyActivity, and it is
 * shown there only for a main user whose isGirl() is true. On tabs 2 and 4 it is hidden. The left
 * icon opens SearchActivity. A city picked in the picker is stored as two indices and sent as text
 * to the tab-3 page, which createSubPage keeps in cityPage.
 */
package com.brilanex.heartbeat.app.view.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.common.CityUtil;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.view.activity.FindBoyActivity;
import com.brilanex.heartbeat.app.view.activity.SearchActivity;
import com.brilanex.heartbeat.app.view.fragment.base.TitleFragmentBase;
import com.brilanex.heartbeat.app.view.page.RoomListPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * 首页界面(推荐 活跃 新人 附近 好友)
 */
public class Fragment_Home extends TitleFragmentBase implements View.OnClickListener {
    /**
     * img_left is the search icon; img_right changes its icon and action with the selected tab.
     */
    private ImageView img_left, img_right;
    private String[] titileList = {"推荐", "活跃", "新人", "附近", "好友"};
    public static final int FOR_RECOMMEND = 0;   // 推荐标签
    public static final int FOR_AITALITY = 1;    // 活跃标签
    /**
     * Index of the tab whose page accepts a city filter; its title in titileList is "附近".
     */
    public static final int SORT_CITY = 3;       //按照城市筛选
    /**
     * Defaults to 0, so the first updataRightButton call from initView sets the icon for the first
     * tab.
     */
    private int currentPage;                     //当前页面
    private RoomListPage cityPage;               //城市页面
    private OptionsPickerView pvCustionCity;     //城市选择器
    /**
     * Indices into the level-1 and level-2 city lists, kept between picker openings so the last
     * choice can be restored.
     */
    private int selectCity1, selectCity2;  //城市选择器 选择的城市

    @Override
    protected View loadViewLayout(ViewGroup contain) {
        rootView = mContext.getLayoutInflater().inflate(R.layout.fragment_home, null);
        //左,右图标控件
        img_left = rootView.findViewById(R.id.iv_left);
        img_left.setImageResource(R.drawable.search_icon);
        img_right = rootView.findViewById(R.id.iv_right);
        // This icon is only a starting value; updataRightButton sets the final icon and visibility
        // for the current tab.
        img_right.setImageResource(R.drawable.ic_chat_edi);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Releases the picker and the city page reference when the fragment is destroyed.
        pvCustionCity = null;
        cityPage = null;
        super.onDestroy();
    }

    @Override
    protected void initView() {
        // Applies the right-icon rule for the tab held in currentPage before any page change
        // arrives.
        updataRightButton();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setListener() {
        //左右图标 搜索
        img_left.setOnClickListener(this);
        img_right.setOnClickListener(this);
    }

    @Override
    protected List<String> createSubTitle() {
        return new ArrayList<String>(Arrays.asList(titileList));
    }

    @Override
    protected LinkedList<Fragment> createSubPage() {
        LinkedList<Fragment> fragments = new LinkedList<>();
        for (int i = 0; i < titileList.length; i++) {
            Bundle bundle = new Bundle();
            // Every branch stores the loop index under "RoomSort", so each page's sort value
            // equals its tab position; e.g. i = 4 falls to default and stores 4.
            switch (i) {
                //推荐
                case FOR_RECOMMEND:
                    bundle.putInt("RoomSort", i);
                    break;
                //活跃
                case FOR_AITALITY:
                    bundle.putInt("RoomSort", i);
                    break;
                case 2:
                    bundle.putInt("RoomSort", i);
                    break;
                //附近
                case SORT_CITY:
                    bundle.putInt("RoomSort", i);

                    break;
                default:
                    bundle.putInt("RoomSort", i);
                    break;
            }

            RoomListPage page = RoomListPage.newInstance(bundle);
            fragments.add(page);

            //如果是城市页面则
            if (i == SORT_CITY) {
                // Only the tab-3 page is kept here, because the city picker callback sends its
                // selection to this page alone.
                cityPage = page;
            }
        }
        return fragments;
    }

    @Override
    protected void onFragmentCreateDone() {
        super.onFragmentCreateDone();
    }

    /*更新右上角按钮*/
    private void updataRightButton() {
        // Example: currentPage 3 shows the icon with R.drawable.auj, while 2 or 4 fall to the last
        // branch and hide it.
        if (currentPage == SORT_CITY) {     //城市
            img_right.setVisibility(View.VISIBLE);
            img_right.setImageResource(R.drawable.auj);
        } else if (currentPage == FOR_RECOMMEND || currentPage == FOR_AITALITY) {         //推荐 活跃
            // A missing main user is treated the same as one whose isGirl() is false, and the icon
            // is hidden.
            if (SystemConfig.getMainUser() != null && SystemConfig.getMainUser().isGirl()) {
                img_right.setVisibility(View.VISIBLE);
                img_right.setImageResource(R.drawable.ic_chat_edi);
            } else {
                img_right.setVisibility(View.GONE);
            }
        } else {
            img_right.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageSelected(int index) {
        currentPage = index;
        // Called on every tab change so the right icon always matches the newly selected tab.
        updataRightButton();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //搜索
            case R.id.iv_left:
                Utils.start_Activity(getActivity(), SearchActivity.class);
                break;
            case R.id.iv_right:
                // The branches below match the visibility rule in updataRightButton; tabs 2 and 4
                // have no action here because the icon is hidden on them.
                if (currentPage == SORT_CITY)//城市
                {
                    initCityPicker(); //打开城市列表
                } else if (currentPage == FOR_RECOMMEND || currentPage == FOR_AITALITY) {   //推荐 活跃
                    Utils.start_Activity(getActivity(), FindBoyActivity.class);
                }
                break;

        }
    }

    /*城市列表选择*/
    private void initCityPicker() {
        //条件选择器
        pvCustionCity = new OptionsPickerBuilder(getActivity(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Saved so the next initCityPicker call opens the picker at this same choice.
                selectCity1 = options1;
                selectCity2 = options2;
                // The text is the level-1 item's picker text, a dot, then the level-2 entry at
                // [options1][options2]; options3 is not used because only two levels are set.
                String city = CityUtil.getSP().getItemLv1().get(options1).getPickerViewText() + "." + CityUtil.getSP().getItemLv2().get(options1).get(options2);
                cityPage.setSelCity(city);
            }
        })
                .setTitleText("地区选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build();
        // 传递城市集合数据进去
        pvCustionCity.setPicker(CityUtil.getSP().getItemLv1(), CityUtil.getSP().getItemLv2());
        // The saved choice is restored unless both indices are zero, which is the picker's
        // default position anyway.
        if (selectCity1 != 0 || selectCity2 != 0)
            pvCustionCity.setSelectOptions(selectCity1, selectCity2);
        // Each tap builds and shows a new picker, replacing any earlier one held in pvCustionCity.
        pvCustionCity.show();
    }
}
