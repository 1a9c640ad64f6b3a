/*
 * Provides a base for fragments that show a tab strip over a ViewPager of child fragments.
 * onCreateView builds the view once by calling loadViewLayout, initData, initSubViewFromSubTile,
 * initView, setListener and onFragmentCreateDone in that order. On later calls it reuses the
 * cached rootView after detaching it from its old parent. Subclasses supply index-aligned titles
 * and pages and receive page events, because the base registers itself as the pager's listener.
 */
package com.brilanex.heartbeat.app.view.fragment.base;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.adpter.ViewpagerGeneralAdapter;

import java.util.LinkedList;
import java.util.List;

public abstract class TitleFragmentBase extends Fragment implements ViewPager.OnPageChangeListener {

    /**
     * Set per instance from the runtime class, so each subclass gets its own simple name.
     */
    protected String TAG = getClass().getSimpleName();
    protected View rootView;
    protected LayoutInflater inflater;
    protected PagerSlidingTabStrip pstsIndicator;
    protected ViewPager mViewPager;
    /**
     * Child pages in tab order; null until initSubViewFromSubTile finds both the tab strip and the
     * pager.
     */
    protected LinkedList<Fragment> fragments;
    protected ViewpagerGeneralAdapter<Fragment> myAdapter;
    /**
     * Tab selected when the pager is first set up; it must be a valid index into fragments.
     */
    protected int startPageIndex = 0;
    private DisplayMetrics dm;
    private boolean hasDraw;

    abstract protected View loadViewLayout(ViewGroup container);

    abstract protected void initView();

    abstract protected void initData();

    abstract protected void setListener();

    abstract protected List<String> createSubTitle();

    abstract protected LinkedList<Fragment> createSubPage();

    public Activity mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onViewCreated(container, savedInstanceState);
        // A non-null rootView means an earlier onCreateView on this instance already built the
        // view; onDestroy clears it.
        if (rootView != null) {
            mContext = getActivity();
            // Reuse the cached root view after detaching it from its previous parent
            ViewGroup p = (ViewGroup) rootView.getParent();
            if (p != null) {
                p.removeView(rootView);
            }
        } else {
            mContext = getActivity();
            this.inflater = inflater;
            // The returned layout must contain R.id.tabs and R.id.view_pager for tabs to be built,
            // and initSubViewFromSubTile reads rootView, so it must come after this.
            rootView = loadViewLayout(container);
            // Runs before the pages are created, so subclass data is ready when createSubTitle and
            // createSubPage are called.
            initData();
            initSubViewFromSubTile();
            initView();
            setListener();
            onFragmentCreateDone();
        }
        return rootView;
    }


    @Override
    public void onDestroy() {
        mContext = null;
        inflater = null;
        // Clearing the cache forces a full rebuild if onCreateView runs again on this instance.
        rootView = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // onPause nulls mContext, so it is restored here; between pause and resume it is null.
        mContext = getActivity();
    }

    @Override
    public void onPause() {
        mContext = null;

        super.onPause();
    }

    protected void onFragmentCreateDone() {
    }


    protected void initSubViewFromSubTile() {
        pstsIndicator = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
        mViewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        // A layout missing either view skips tab setup silently, leaving fragments and myAdapter
        // null.
        if ((pstsIndicator == null) || (mViewPager == null)) {
            return;
        }
        List<String> titleName = createSubTitle();
        fragments = createSubPage();

        dm = getResources().getDisplayMetrics();
        // The child fragment manager makes the pages children of this fragment.
        myAdapter = new ViewpagerGeneralAdapter<Fragment>(getChildFragmentManager(), fragments, titleName);

        mViewPager.setAdapter(myAdapter);
        // 0 dp converts to 0 px, so pages sit with no gap between them.
        int PageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm);
        mViewPager.setPageMargin(PageMargin);
        mViewPager.setCurrentItem(startPageIndex);

        pstsIndicator.setShouldExpand(true);
        pstsIndicator.setDividerColor(0);
        // 1 dp is converted with the screen density and truncated, e.g. 3 px at density 3.0.
        pstsIndicator.setUnderlineHeight((int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                        dm));
        pstsIndicator.setIndicatorHeight((int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                        dm));
        pstsIndicator.setTextSize((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 15, dm));
        pstsIndicator.setTextColor(getResources().getColor(R.color.white));
        pstsIndicator.setUnderlineColor(getResources().getColor(R.color.transparent));
        pstsIndicator.setIndicatorColor(getResources().getColor(R.color.white));
        pstsIndicator.setTabBackground(android.R.color.transparent);
        // The pager already has its adapter here, which the strip needs when it builds its tabs.
        pstsIndicator.setViewPager(mViewPager);
        // Registering this instance is what routes page events to the subclass's onPageSelected
        // and the other callbacks.
        mViewPager.addOnPageChangeListener(this);

    }


}
