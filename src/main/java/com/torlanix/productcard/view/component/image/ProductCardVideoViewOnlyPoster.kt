/*
 * Shows a video page as a still poster with a play icon in the center, without a player. The views
 * are created in init, and setupData fills in the poster image.
 */
package com.torlanix.productcard.view.component.image

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.graphics.ColorUtils
import com.torlanix.base.views.custom.IconTextView
import com.torlanix.base.views.overlapimage.OverlapImage
import com.torlanix.base.views.overlapimage.OverlapImageView
import com.torlanix.module.base.R
import com.torlanix.productcard.data.ProductCardVideoOnlyPoster

@SuppressLint("UnsafeOptInUsageError")
@StabilityInferred(parameters = 0)
class ProductCardVideoViewOnlyPoster @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    val poster: OverlapImageView
    val playIcon: IconTextView

    /**
     * The poster fills the frame, and the play icon is added after it so it is drawn on top.
     */
    init {
        poster = OverlapImageView(context)
        playIcon = IconTextView(context).apply {
            text = context.getString(R.string.ico_play_circle)
            // The same white at an alpha of 204 out of 255 as the play icon in
            // ProductCardVideoView.
            setTextColor(ColorUtils.setAlphaComponent(context.getColor(R.color.cms_color_white), 204))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 48f)
        }
        addView(poster, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        addView(playIcon, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    /**
     * When posterImage is null the poster view is left as it is, so any image set earlier stays
     * shown.
     */
    fun setupData(productCardVideo: ProductCardVideoOnlyPoster) {
        productCardVideo.posterImage?.let {
            poster.setup(
                OverlapImage(
                    it.imageUrl,
                    it.maskImageUrls,
                    it.isMediaTypeVideo,
                )
            )
        }
    }
}
