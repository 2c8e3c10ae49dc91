/*
 * Inflates the tab pager layout and stores its pager and tab strip in the base class fields, which
 * onActivityCreated then wires to the adapter. The tab strip is raised one elevation level.
 */
package com.torlanix.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torlanix.base.utils.ui.Elevation;
import com.torlanix.module.base.R;

public abstract class TabPagerFragment extends BaseTabPagerFragment {

    @Override
    public View createPagerView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tab_pager, container, false);
        this.viewPager = rootView.findViewById(R.id.pager);
        this.slidingTabLayout = rootView.findViewById(R.id.slidingtab_tab);
        Elevation.elevate(this.slidingTabLayout, Elevation.LevelOne);
        return rootView;
    }
}
