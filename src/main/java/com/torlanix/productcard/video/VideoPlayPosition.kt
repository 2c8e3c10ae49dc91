package com.torlanix.productcard.video

import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.productcard.view.component.image.ProductCardVideoView

/** The adapter position of the topmost card laid out in [recyclerView] that shows a video, or -1. */
fun getVideoPlayPosition(recyclerView: RecyclerView): Int =
    recyclerView.children.filter { (it as? VideoProductCard)?.imageView?.getCurrentViewItem() is ProductCardVideoView }
        .minByOrNull { it.top }
        ?.let { recyclerView.getChildAdapterPosition(it) } ?: -1
