/*
 * Non-instantiable holder for a nested FragmentStatePagerAdapter. Its pages are described by three
 * parallel lists (class, arguments, title) filled through addFragment. getItem creates the page
 * fragments on demand by class name through the owner's child fragment manager's FragmentFactory,
 * so the adapter keeps no fragment instances. Only the current page is resumed.
 */
package com.torlanix.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the pager adapter of the tab pagers (BaseTabPagerFragment).
 */
public final class TabPagerActivity {

    /**
     * Private constructor: the class only namespaces the adapter.
     */
    private TabPagerActivity() {
    }

    /**
     * The pages of a tab pager, each a fragment class with its arguments and tab title, created
     * in the owning fragment's child fragment manager.
     */
    public static class TabsPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Kept so getItem can reach the owner's child fragment manager and context each time a
         * page is built.
         */
        private final Fragment owner;
        /**
         * The three lists are parallel: index i of each describes page i, and addFragment and
         * clear keep their sizes equal.
         */
        private final List<Class<?>> classes = new ArrayList<>();
        private final List<Bundle> args = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabsPagerAdapter(Fragment owner) {
            // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT moves only the selected page to RESUMED; the
            // other pages stop at STARTED.
            super(owner.getChildFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.owner = owner;
        }

        public void addFragment(Class<?> clazz, Bundle args, String title) {
            this.classes.add(clazz);
            this.args.add(args);
            this.titles.add(title);
        }

        /**
         * Does not call notifyDataSetChanged; the pager sees the change only once the caller does
         * so.
         */
        public void clear() {
            classes.clear();
            args.clear();
            titles.clear();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Going through the FragmentFactory lets a factory set on the child manager construct
            // the page; with the default factory the class needs a public no-argument constructor.
            Fragment fragment = owner.getChildFragmentManager().getFragmentFactory()
                .instantiate(owner.requireContext().getClassLoader(), classes.get(position).getName());
            // Arguments are set before the fragment is returned, so before it is attached; a null
            // bundle leaves it without arguments.
            fragment.setArguments(args.get(position));
            return fragment;
        }

        @Override
        public int getCount() {
            return classes.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
