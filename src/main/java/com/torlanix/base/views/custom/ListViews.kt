package com.torlanix.base.views.custom

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.annotation.DrawableRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Asks its [loadable] for the next page when the list is scrolled to within a few items of its end;
 * [reset] lets it ask again after a fresh first page.
 */
class NewLoadMoreScrollListener(private val loadable: Loadable, private val onScrolled: (() -> Unit)? = null) :
    RecyclerView.OnScrollListener() {

    interface Loadable {
        fun loadMore()
    }

    private var lastAskedCount = -1

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        onScrolled?.invoke()
        val manager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val count = manager.itemCount
        if (count > 0 && count != lastAskedCount && manager.findLastVisibleItemPosition() >= count - 3) {
            lastAskedCount = count
            loadable.loadMore()
        }
    }

    fun reset() {
        lastAskedCount = -1
    }
}

/** The empty state of a list: one picture, shown by [show] and hidden by [hide]. */
open class CommonEmptyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val image = ImageView(context)

    fun setMarginTopWithGravityTop(dp: Int) {
        gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        setPadding(0, (dp * resources.displayMetrics.density).toInt(), 0, 0)
    }

    fun initView() {
        if (image.parent == null) addView(image)
        visibility = GONE
    }

    fun setEmptyImage(@DrawableRes res: Int) {
        image.setImageResource(res)
    }

    fun show() {
        visibility = VISIBLE
    }

    fun hide() {
        visibility = GONE
    }
}

/** A coordinator layout that can let touches through to the views behind it. */
class NestedCoordinatorLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    CoordinatorLayout(context, attrs) {
    private var passTouchEvent = false

    fun setPassTouchEvent(pass: Boolean) {
        passTouchEvent = pass
    }

    override fun onTouchEvent(ev: android.view.MotionEvent): Boolean = if (passTouchEvent) false else super.onTouchEvent(ev)
}

/** The dimmed layer behind an expanded sub-category bar. */
class ScrimView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs)

/** A container that reports touches, so the branding banner can react to them. */
class TouchDetectRelativeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RelativeLayout(context, attrs) {
    var onTouchListener: (() -> Unit)? = null

    override fun onInterceptTouchEvent(ev: android.view.MotionEvent): Boolean {
        onTouchListener?.invoke()
        return super.onInterceptTouchEvent(ev)
    }
}
