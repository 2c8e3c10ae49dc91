/*
 * Draws a row of dots for a ViewPager and marks the current page. setViewPager moves the page
 * listener from any previous pager to the new one, counts the pages, and selects the current item.
 * The count is the real page count when the adapter implements InfinityViewPagerAdapterInterface,
 * and the adapter's item count otherwise. Each page selection afterwards maps the position onto a
 * dot and redraws.
 */
package com.torlanix.base.views.overflowindicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.torlanix.base.views.custom.InfinityViewPagerAdapterInterface

/** Dots for a pager's real pages, the selected one dark; nothing is drawn for a single page. */
class OverflowIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    var dotCount = 0
        private set
    var selectedDot = 0
        private set
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val dotSize = 6 * resources.displayMetrics.density
    private var pager: ViewPager? = null

    private val listener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            select(position)
        }
    }

    /** [smoothScroll] asks the dots to move animated; they always jump here. */
    fun setViewPager(viewPager: ViewPager, smoothScroll: Boolean) {
        pager?.removeOnPageChangeListener(listener)
        pager = viewPager
        val adapter = viewPager.adapter
        dotCount = (adapter as? InfinityViewPagerAdapterInterface)?.getPageCount() ?: adapter?.count ?: 0
        viewPager.addOnPageChangeListener(listener)
        select(viewPager.currentItem)
        visibility = if (dotCount > 1) VISIBLE else GONE
    }

    private fun select(position: Int) {
        // Example: with 3 dots, position 7 selects dot 1. The zero check avoids a division by zero
        // when there is no adapter.
        selectedDot = if (dotCount == 0) 0 else position % dotCount
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Each dot gets a cell 2*dotSize wide, and the measure specs are ignored. At density 2,
        // dotSize is 12px, so 4 dots measure 96x24px.
        setMeasuredDimension((dotCount * dotSize * 2).toInt(), (dotSize * 2).toInt())
    }

    override fun onDraw(canvas: Canvas) {
        for (i in 0 until dotCount) {
            paint.color = if (i == selectedDot) Color.DKGRAY else Color.LTGRAY
            // Dot i is a circle of diameter dotSize centred in its cell, at x = dotSize*(2i+1).
            canvas.drawCircle(dotSize * (2 * i + 1), dotSize, dotSize / 2, paint)
        }
    }
}
