/*
 * Describes an image with overlay images and shows them stacked in a FrameLayout. setup first
 * removes earlier children, then adds one full-size ImageView per URL, main image first so each
 * mask is drawn above it. Each URL is loaded through ImageLoader.
 */
package com.torlanix.base.views.overlapimage

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.torlanix.base.utils.ImageLoader

/** An image with mask images drawn over it (e.g. a sale frame). */
data class OverlapImage(
    val imageUrl: String,
    val maskImageUrls: List<String>?,
    val isMediaTypeVideo: Boolean,
    val scaleType: ImageView.ScaleType = ImageView.ScaleType.CENTER_CROP,
)

class OverlapImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    var image: OverlapImage? = null
        private set

    fun setup(image: OverlapImage) {
        this.image = image
        removeAllViews()
        (listOf(image.imageUrl) + image.maskImageUrls.orEmpty()).forEachIndexed { index, url ->
            val imageView = ImageView(context).apply {
                // Only the main image uses the chosen scale type. Masks use FIT_XY so they stretch
                // over the whole view.
                scaleType = if (index == 0) image.scaleType else ImageView.ScaleType.FIT_XY
            }
            addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            ImageLoader.getInstance(context).loadImage(url, imageView)
        }
    }
}
