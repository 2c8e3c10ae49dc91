/*
 * Checks TabPagerFragment through a minimal subclass. TwoTabsFragment adds two tabs in onCreate,
 * each backed by a PageFragment that renders its "text" argument as a TextView, and it records the
 * last position passed to onPageSelected. The test adds it to a RetrofitActivity's content, clicks
 * the second tab, and checks that the tab strip, the current page index, the selection callback
 * and the page's content agree.
 */
package com.torlanix.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper

class PageFragment : Fragment() {
    /**
     * requireArguments throws if the bundle passed to addTab is not handed on as the page's
     * arguments.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply { text = requireArguments().getString("text") }
}

class TwoTabsFragment : TabPagerFragment() {
    /**
     * Stays -1 until the first onPageSelected call, so the test can tell the callback actually
     * fired.
     */
    var selected = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addTab("Online", PageFragment::class.java, Bundle().apply { putString("text", "online page") })
        addTab("In-store", PageFragment::class.java, Bundle().apply { putString("text", "in-store page") })
    }

    override fun onPageSelected(position: Int) {
        selected = position
    }
}

@RunWith(AndroidJUnit4::class)
class TabPagerFragmentTest {

    @Test
    fun tabsShowTheirPagesAndSwitch() {
        val activity = Robolectric.buildActivity(RetrofitActivity::class.java).setup().get()
        val fragment = TwoTabsFragment()
        // commitNow attaches the fragment and creates its views synchronously; the idle then runs
        // any layout work posted afterwards.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        ShadowLooper.idleMainLooper()

        val tabs = fragment.slidingTabLayout
        assertEquals(2, tabs.tabCount)
        assertEquals("In-store", tabs.getTabAt(1).text.toString())
        assertEquals(0, fragment.currentPageIndex)

        // Clicking the tab, not setting the pager directly, checks that the tab strip drives the
        // pager and the selection callback.
        tabs.getTabAt(1).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(1, fragment.currentPageIndex)
        assertEquals(1, fragment.selected)
        // Asks the adapter for position 1 to reach the page fragment and read the text its
        // arguments gave it.
        val page = fragment.adapter.instantiateItem(fragment.viewPager, 1) as Fragment
        assertEquals("in-store page", (page.view as TextView).text.toString())
        assertEquals(true, tabs.getTabAt(1).isSelected)
    }
}
