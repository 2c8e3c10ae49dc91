/*
 * Puts a scroll-to-top text button in a frame over a list and shows or hides it as the list
 * scrolls. After bind, visibility comes from a FloatingToolboxViewModel; before that,
 * onListScrolled sets it directly. Tapping the button calls the listener and then resets the view
 * model, if one is bound, which hides the button.
 */
package com.torlanix.floatingtoolbox.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.torlanix.R
import com.torlanix.floatingtoolbox.FloatingToolboxViewModel

fun interface OnScrollToTopListener {
    fun onScrollToTop()
}

/** A fragment whose list the toolbox scrolls. */
interface ScrollableFragment {
    fun getScrollableView(): View?
}

/** The floating buttons over a list; its scroll-to-top button shows once the list is scrolled down. */
class FloatingToolbox @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /**
     * Starts hidden, and init pins it to the bottom-end corner.
     */
    val scrollToTopButton = TextView(context).apply {
        setText(R.string.floating_toolbox_scroll_to_top)
        visibility = GONE
    }
    private var viewModel: FloatingToolboxViewModel? = null
    var isChatBubbleHintEnabled = false
        private set

    init {
        addView(scrollToTopButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END))
    }

    fun setOnScrollToTopListener(listener: OnScrollToTopListener) {
        scrollToTopButton.setOnClickListener {
            listener.onScrollToTop()
            viewModel?.reset()
        }
    }

    fun bind(viewModel: FloatingToolboxViewModel, owner: LifecycleOwner) {
        this.viewModel = viewModel
        // The observer lives as long as owner, and each call to bind adds another observer.
        viewModel.scrollToTopVisible().observe(owner) { scrollToTopButton.visibility = if (it) VISIBLE else GONE }
    }

    /** Without a bound view model (the home), the button follows the scroll directly. */
    fun onListScrolled(scrolledDown: Boolean) {
        // setScrolledDown returns Unit, so the run branch takes over only when no view model is
        // bound.
        viewModel?.setScrolledDown(scrolledDown)
            ?: run { scrollToTopButton.visibility = if (scrolledDown) VISIBLE else GONE }
    }

    fun setHiddenLongClickListener(listener: () -> Unit) {
        // Returning true consumes the long press.
        setOnLongClickListener { listener(); true }
    }

    fun setChatBubbleHintEnable(enable: Boolean) {
        isChatBubbleHintEnabled = enable
    }
}
