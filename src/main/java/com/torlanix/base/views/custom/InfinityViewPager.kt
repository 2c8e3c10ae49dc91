package com.torlanix.base.views.custom

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

interface InfinityViewPagerAdapterInterface {
    /** The number of real pages, while getCount is the looping virtual count. */
    fun getPageCount(): Int
}

/**
 * A pager over a looping adapter: it starts in the middle of the virtual range, at a multiple of
 * the real page count, so it can be swiped both ways from the first page.
 */
class InfinityViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ViewPager(context, attrs) {

    override fun setAdapter(adapter: PagerAdapter?) {
        super.setAdapter(adapter)
        val pageCount = (adapter as? InfinityViewPagerAdapterInterface)?.getPageCount() ?: return
        if (pageCount > 0 && adapter.count > pageCount) {
            val middle = adapter.count / 2
            setCurrentItem(middle - middle % pageCount, false)
        }
    }

    /** The selected virtual position, the value pages are tagged with. */
    fun getCurrentItemPagePosition(): Int = currentItem

    /** The selected real page. */
    fun getRealCurrentItem(): Int {
        val pageCount = (adapter as? InfinityViewPagerAdapterInterface)?.getPageCount() ?: 0
        return if (pageCount == 0) 0 else currentItem % pageCount
    }
}
