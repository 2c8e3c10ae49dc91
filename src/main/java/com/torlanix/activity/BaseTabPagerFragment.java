package com.torlanix.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.torlanix.base.utils.ui.Elevation;
import com.torlanix.base.views.appcompat.RetrofitActionBarFragment;
import com.torlanix.base.views.toolbartab.SlidingTabLayout;

/**
 * Base for a fragment containing a tab pager with a common support action-bar and a common header for
 * all sub-fragment.
 *
 * <p>
 * Subclasses create the pager view in createPagerView(LayoutInflater, ViewGroup, Bundle) and inject
 * the viewPager and slidingTabLayout there.
 * </p>
 */
public abstract class BaseTabPagerFragment extends RetrofitActionBarFragment implements ViewPager.OnPageChangeListener {

    /**
     * Set by createPagerView(); onActivityCreated() dereferences both, so a subclass that leaves
     * either null fails there. Nulled in onDestroyView().
     */
    public ViewPager viewPager;

    public SlidingTabLayout slidingTabLayout;

    public TabPagerActivity.TabsPagerAdapter adapter;

    public abstract View createPagerView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public Elevation getToolbarElevation() {
        return Elevation.LevelZero;
    }

    /**
     * Initial the sub-fragment of the tab-pager.
     *
     * @param title The title of the sub-fragment
     * @param clazz The class of the sub-fragment
     * @param args  The argument of the sub-fragment
     */
    public void addTab(String title, Class<?> clazz, Bundle args) {
        // The adapter is created in onCreate(), so this must not be called before that.
        this.adapter.addFragment(clazz, args, title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.viewPager.setAdapter(this.adapter);
        this.slidingTabLayout.setViewPager(this.viewPager);
        this.slidingTabLayout.setOnPageChangeListener(this);

        // The key is absent on first creation and when the view was already destroyed before
        // saving. The adapter is attached above first, so the restored index refers to its pages.
        if (null != savedInstanceState &&
            savedInstanceState.containsKey("savedStateSelectedNavigationItem")) {
            this.viewPager.setCurrentItem(savedInstanceState
                .getInt("savedStateSelectedNavigationItem"));
        }
    }

    /**
     * Initial the TabsPagerAdapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.adapter = new TabPagerActivity.TabsPagerAdapter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return createPagerView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // The adapter outlives the view, so its tabs are cleared here; otherwise tabs added again
        // for a recreated view would be duplicated.
        this.adapter.clear();
        this.adapter.notifyDataSetChanged();
        viewPager = null;
        super.onDestroyView();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // viewPager is null after onDestroyView(), e.g. for a fragment on the back stack, and then
        // no selection is saved.
        if (null != this.viewPager) {
            outState.putInt("savedStateSelectedNavigationItem", this.viewPager.getCurrentItem());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns 0 while there is no view.
     */
    public int getCurrentPageIndex() {
        if (null != this.viewPager) {
            return viewPager.getCurrentItem();
        }
        return 0;
    }

    public void refreshTabs() {
        this.adapter.notifyDataSetChanged();
        // Binding the pager again rebuilds the tab strip so it matches the adapter's changed
        // contents.
        this.slidingTabLayout.setViewPager(this.viewPager);
    }
}
