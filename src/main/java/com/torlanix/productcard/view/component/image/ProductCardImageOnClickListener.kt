/*
 * Passes taps on product card pages to a handler, split into image and video taps.
 */
package com.torlanix.productcard.view.component.image

interface ProductCardImageOnClickListener {
    fun onImageClick(isReelsMedia: Boolean)

    fun onVideoClick()
}
