/*
 * Draws a cover image over a card's media, stretched to the view's bounds with FIT_XY, and keeps
 * the ratio it was given.
 */
package com.torlanix.productcard.view.component.image

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.torlanix.base.utils.ImageLoader

class ProductCardImageCoverView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatImageView(context, attrs) {

    /**
     * Stays 1.0 until setupCover is called; only setupCover can change it.
     */
    var coverRatio = 1.0
        private set

    fun setupCover(cover: ProductCardImageCover, coverRatio: Double) {
        this.coverRatio = coverRatio
        scaleType = ScaleType.FIT_XY
        ImageLoader.getInstance(context).loadImage(cover.imageUrl, this)
    }
}
