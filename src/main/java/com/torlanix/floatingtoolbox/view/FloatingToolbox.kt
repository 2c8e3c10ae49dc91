package com.torlanix.floatingtoolbox.view

import android.content.Context
import android.widget.Button
import android.widget.FrameLayout
import com.torlanix.R

interface OnScrollToTopListener {
    fun onScrollToTop()
}

/** The floating buttons over the home: back to top (shown once scrolled) and the chat bubble hint. */
class FloatingToolbox(context: Context) : FrameLayout(context) {
    val topButton = Button(context).apply {
        setText(R.string.floating_toolbox_top)
        visibility = GONE
    }
    var isChatBubbleHintEnabled = false
        private set

    init {
        addView(topButton)
    }

    fun setHiddenLongClickListener(listener: () -> Unit) {
        setOnLongClickListener { listener(); true }
    }

    fun setOnScrollToTopListener(listener: OnScrollToTopListener) {
        topButton.setOnClickListener { listener.onScrollToTop() }
    }

    fun setChatBubbleHintEnable(enable: Boolean) {
        isChatBubbleHintEnabled = enable
    }
}
