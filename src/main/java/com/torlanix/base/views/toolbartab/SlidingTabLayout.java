/*
 * Builds one equal-width TextView tab per adapter page inside a LinearLayout held by a horizontal
 * scroll view. setViewPager detaches the internal listener from the previous pager, clears the
 * tabs and rebuilds them from the new pager's adapter. internalListener restyles the tabs on each
 * page selection and forwards all three callbacks to the external listener. Tabs are built only in
 * setViewPager, so later changes to the adapter's count or titles show only after setViewPager is
 * called again.
 */
package com.torlanix.base.views.toolbartab;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torlanix.module.base.R;

/**
 * A strip of tab titles, one for each page of a ViewPager: a tap selects the page, and the tab of
 * the current page is highlighted. Page changes are passed on to the listener set by
 * setOnPageChangeListener().
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * The only child of the scroll view. Its children are the tabs in page order, so a child index
     * equals a page position.
     */
    private final LinearLayout tabStrip;
    private ViewPager viewPager;
    /**
     * May be set before or after setViewPager, because it is read on each callback.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least the view's width, which the weighted tabs then divide.
        setFillViewport(true);
        tabStrip = new LinearLayout(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        // Detached before switching, so the old pager stops restyling these tabs.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(internalListener);
        }
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        // A null pager, or one without an adapter, leaves an empty strip with no listener
        // attached.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        viewPager.addOnPageChangeListener(internalListener);
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            // 16dp side padding converted to px; at density 3 this is 48.
            int padding = (int) (16 * getResources().getDisplayMetrics().density);
            tab.setPadding(padding, 0, padding, 0);
            final int position = i;
            // The lambda captures position, a final copy of i, and the pager passed to this call.
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            // Width 0 with weight 1 gives each tab an equal share of the strip.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Needed for the first styling, because onPageSelected does not fire for the item that is
        // already current.
        selectTab(viewPager.getCurrentItem());
    }

    public int getTabCount() {
        return tabStrip.getChildCount();
    }

    /**
     * The cast holds because only setViewPager adds children, and they are all TextViews. A
     * position outside the tabs returns null.
     */
    public TextView getTabAt(int position) {
        return (TextView) tabStrip.getChildAt(position);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            TextView tab = (TextView) tabStrip.getChildAt(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            tab.setTextColor(ContextCompat.getColor(getContext(),
                selected ? R.color.tab_indicator : R.color.tab_text));
        }
        // Scrolls until the selected tab's left edge is at the start of the view. A position with
        // no tab selects nothing and skips the scroll.
        View selectedTab = tabStrip.getChildAt(position);
        if (selectedTab != null) {
            smoothScrollTo(selectedTab.getLeft(), 0);
        }
    }

    private final ViewPager.OnPageChangeListener internalListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The tabs are restyled before the external listener runs, so that listener already
            // sees the new selection in the strip.
            selectTab(position);
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };
}
