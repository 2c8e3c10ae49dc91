/*
 * Holds one video's URL and a Compose-observed playback position, which seekTo sets without
 * clamping.
 */
package com.torlanix.product.firstscreen.ui.imagepagerv2.productviewer.video

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.setValue

/** A video page's playback position, in ms. */
class ProductVideoState(val videoUrl: String) {
    var position by mutableLongStateOf(0L)
        private set

    fun seekTo(position: Long) {
        this.position = position
    }
}
