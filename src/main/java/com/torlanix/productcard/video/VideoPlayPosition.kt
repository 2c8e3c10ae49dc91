package com.torlanix.productcard.video

import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView

/** The adapter position of the topmost video card laid out in [recyclerView], or -1. */
fun getVideoPlayPosition(recyclerView: RecyclerView): Int =
    recyclerView.children.filter { it is VideoProductCard }
        .minByOrNull { it.top }
        ?.let { recyclerView.getChildAdapterPosition(it) } ?: -1
