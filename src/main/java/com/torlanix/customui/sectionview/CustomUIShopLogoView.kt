/*
 * Renders a shop logo section. setup acts only on a CustomUIShopLogoData. It loads that data's
 * custom logo URL into the inflated ImageView, or otherwise shows a local drawable picked by a
 * config flag. The ImageView is found once, lazily, and reused on every setup call.
 */
package com.torlanix.customui.sectionview

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.torlanix.R
import com.torlanix.base.provider.application.ApplicationProvider
import com.torlanix.base.utils.ImageLoader
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.customui.item.CustomUISectionItem
import com.torlanix.data.model.customui.screen.page.section.CustomUISectionWrapper
import com.torlanix.data.model.customui.screen.page.section.CustomUIShopLogoData

class CustomUIShopLogoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs),
    CustomUISectionItem {

    /**
     * With attachToRoot true, inflate adds the layout's children to this view and returns this
     * view itself, which findImageView then searches.
     */
    private var rootView: View = LayoutInflater.from(context)
        .inflate(R.layout.custom_ui_shop_logo_view, this, true)

    /**
     * Deferred so the findViewById lookup runs once, on first use, after the layout has been
     * inflated.
     */
    private val imageViewLazy: Lazy<ImageView> = lazy { findImageView(this) }

    val imageView: ImageView get() = imageViewLazy.value

    override fun setup(sectionWrapper: CustomUISectionWrapper) {
        // Wrappers of any other section type are ignored, leaving the current image unchanged.
        if (sectionWrapper !is CustomUIShopLogoData) {
            return
        }

        // Fallback logo shown when no custom logo URL is configured
        val defaultDrawable: Drawable? = if (NyConfigV2.isGoldHeartOn) {
            ContextCompat.getDrawable(context, R.drawable.shoplogo_brand)
        } else {
            ApplicationProvider.getInstance().getShopLogoDrawable()
        }

        val customShopLogoUrl = sectionWrapper.customShopLogoUrl
        // A URL of only whitespace counts as missing and shows the fallback.
        if (customShopLogoUrl.isNotBlank()) {
            ImageLoader.getInstance(context).loadImage(customShopLogoUrl, imageView)
        } else {
            imageView.setImageDrawable(defaultDrawable)
        }
    }

    companion object {
        private fun findImageView(view: CustomUIShopLogoView): ImageView {
            return view.rootView.findViewById(R.id.custom_ui_shop_logo) as ImageView
        }
    }
}
