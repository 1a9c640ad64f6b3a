/*
 * Shows rankings on three swipeable pages, one per time range, with a radio group choosing which
 * ranking class all pages display. initControl builds one RankPage per title, passing its index as
 * RANGE, and links the pager to the tab strip. A radio change jumps to the first page and sends
 * the new class to every page, telling each whether it is the current one. onPageSelected keeps
 * currIndex in step and notifies the page that came into view.
 */
package com.brilanex.heartbeat.app.view.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.adpter.ViewpagerGeneralAdapter;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.view.BaseActivity;
import com.brilanex.heartbeat.app.view.page.RankPage;

import java.util.ArrayList;
import java.util.List;

public class RankActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Static, so it keeps the checked radio id across instances. It starts as the group's initial
     * check and is compared with each new id, so a repeated check does nothing.
     */
    public static int currSelectType = 0;
    private RadioGroup typeGroup;
    private ViewPager vpager_page;
    private PagerSlidingTabStrip pstsIndicator;

    private View layout;
    private int bmpWidth;
    private int offset = 0;
    private int currIndex = 0;
    private int one = 0, two = 0, three = 0;
    private ArrayList<View> listViews;
    ViewpagerGeneralAdapter<Fragment> myAdapter;
    private List<Fragment> pageList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rank);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initControl() {
        typeGroup = (RadioGroup) findViewById(R.id.rg_type);
        currSelectType = typeGroup.getCheckedRadioButtonId();
        vpager_page = (ViewPager) findViewById(R.id.vpager_page);
        pstsIndicator = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        // ViewPager raises a limit below 1 to 1, so neighbouring pages are still kept.
        vpager_page.setOffscreenPageLimit(0);
        List<String> titleName = new ArrayList<>();
        titleName.add("昨日榜");
        titleName.add("上周榜");
        titleName.add("上月榜");
        pageList = new ArrayList<>();
        // Page i gets RANGE i, matching the title order: 0 for yesterday, 1 for last week and 2
        // for last month.
        for (int i = 0; i < titleName.size(); i++) {
            Bundle bundle = new Bundle();
            bundle.putInt("RANGE", i);
            Fragment page = RankPage.newInstance(bundle);
            pageList.add(page);
        }

        myAdapter = new ViewpagerGeneralAdapter<>(getSupportFragmentManager(), pageList,
                titleName);
        vpager_page.setAdapter(myAdapter);
        // Converts 4 dp to pixels; for example, a screen with density 2 gives 8 px.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                4, getResources().getDisplayMetrics());
        vpager_page.setPageMargin(pageMargin);
        vpager_page.setCurrentItem(currIndex);
        pstsIndicator.setViewPager(vpager_page);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setListener() {
        txt_back.setOnClickListener(this);
        vpager_page.addOnPageChangeListener(this);
        pstsIndicator.setOnPageChangeListener(this);
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (currSelectType != checkedId) {
                    currSelectType = checkedId;
                    vpager_page.setCurrentItem(0);
                    // Maps the four radio ids to classes 0 to 3. Any other id leaves -1, and the
                    // pages are not updated.
                    int newClass = -1;
                    if (checkedId == R.id.bt_type1) {
                        newClass = 0;
                    } else if (checkedId == R.id.bt_type2) {
                        newClass = 1;
                    } else if (checkedId == R.id.bt_type3) {
                        newClass = 2;
                    } else if (checkedId == R.id.bt_type4) {
                        newClass = 3;
                    }

                    if (newClass != -1) {
                        RankPage page;
                        for (int i = 0; i < pageList.size(); i++) {
                            page = (RankPage) pageList.get(i);
                            // Every page gets the new class; the boolean is true only for the page
                            // at currIndex.
                            page.setRankClass(newClass, i == currIndex);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                Utils.finish(context);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The cast assumes every entry in pageList is a RankPage, which holds for the list built
        // in initControl.
        currIndex = position;
        ((RankPage) pageList.get(currIndex)).onPageSelect();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
