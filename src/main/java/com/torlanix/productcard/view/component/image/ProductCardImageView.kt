/*
 * Shows a product card's media as a pager of images and videos, with a page indicator, an optional
 * cover and a mask for restricted media. setupData is the entry point: it skips data equal to the
 * current data, and otherwise builds the page list, rebinds the adapter and indicator, and sets
 * the cover, the mask and the aspect ratio. When the selected page changes, the page-change
 * listener calls onPageChanged through notifyPageSelected. onPageChanged finds the previous page
 * by its position tag, detaches its player if it is a video and deactivates the shared activation
 * manager. Click handling is passed to the adapter, which calls the listener on taps.
 */
package com.torlanix.productcard.view.component.image

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isVisible
import androidx.viewpager.widget.ViewPager
import com.torlanix.R
import com.torlanix.base.utils.bindView
import com.torlanix.base.views.custom.InfinityViewPager
import com.torlanix.base.views.overflowindicator.OverflowIndicator
import com.torlanix.productcard.data.ProductCardVideo
import com.torlanix.productcard.data.ProductCardVideoOnlyPoster
import com.torlanix.productcard.video.ProductCardVideoActivationManager

@StabilityInferred(parameters = 0)
class ProductCardImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Inflating with this view as parent attaches the layout's children here, so the views bound
     * below are found under root.
     */
    private val root: View =
        View.inflate(context, R.layout.product_card_image_view, this)

    /**
     * Lazy so the manager is only fetched the first time a page change needs it.
     */
    private val productCardVideoActivationManager by lazy { obtainActivationManager(context) }

    private val coverView by bindView<ProductCardImageCoverView>(root, R.id.product_card_image_cover)
    private val restrictedMask by bindView<ConstraintLayout>(root, R.id.product_card_image_restricted_mask)
    private val viewPager by bindView<InfinityViewPager>(root, R.id.product_card_image_pager)
    private val indicator by bindView<OverflowIndicator>(root, R.id.product_card_image_pager_indicator)
    private val pagerAdapter = ProductCardImagePagerAdapter()

    /**
     * Holds the last data applied; setupData compares new data against it to skip repeated setup.
     */
    private var currentData: ProductCardImageViewData? = null
    /**
     * Raw pager position of the last selected page, matching the tag the adapter gave that page's
     * view.
     */
    private var currentPosition = 0

    private val onPageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            notifyPageSelected(this@ProductCardImageView, position)
        }
    }

    /**
     * Copies the current constraints, changes only the pager's ratio and applies them back. The
     * ratio reads as width to height, so imageRatio 1.5 makes the pager 1.5 times as tall as it is
     * wide.
     */
    private fun setImageRatio(imageRatio: Double) {
        val constraintSet = ConstraintSet().also {
            it.clone(this)
            it.setDimensionRatio(R.id.product_card_image_pager, "1:$imageRatio")
        }
        constraintSet.applyTo(this)
    }

    fun setOnClickListener(productCardImageOnClickListener: ProductCardImageOnClickListener) {
        pagerAdapter.setListener(productCardImageOnClickListener)
    }

    /**
     * Calling this again with equal data does nothing, so views and playback are left as they are.
     */
    fun setupData(productCardImageViewData: ProductCardImageViewData) {
        if (this.isSameData(productCardImageViewData)) {
            return
        }
        // The listener is removed while the adapter and indicator are rebuilt and added back at
        // the end, so changes made during setup do not go through onPageChanged.
        viewPager.removeOnPageChangeListener(onPageChangeListener)
        // Only a ratio of exactly 1.0 fits the whole image; any other value, such as 1.25, crops
        // to fill the page.
        val scaleType = if (productCardImageViewData.imageRatio == 1.0) {
            ImageView.ScaleType.FIT_CENTER
        } else {
            ImageView.ScaleType.CENTER_CROP
        }
        currentData = productCardImageViewData
        pagerAdapter.setPages(
            if (productCardImageViewData.imageInfo.isRestricted) {
                // Restricted media only shows the poster of each video
                productCardImageViewData.imageInfo.pages.map { page ->
                    when (page) {
                        is ProductCardVideo -> ProductCardVideoOnlyPoster(page.posterImage)
                        else -> page
                    }
                }
            } else {
                productCardImageViewData.imageInfo.pages
            },
            scaleType = scaleType
        )
        viewPager.adapter = pagerAdapter
        // Starts tracking from the pager's current item, so the first page change can find the
        // page that was showing before it.
        currentPosition = viewPager.currentItem
        indicator.setViewPager(viewPager, false)
        if (productCardImageViewData.imageInfo.cover != null) {
            coverView.isVisible = true
            coverView.setupCover(
                productCardImageViewData.imageInfo.cover,
                productCardImageViewData.coverRatio
            )
        } else {
            coverView.isVisible = false
        }
        if (productCardImageViewData.imageInfo.isRestricted) {
            restrictedMask.isVisible = true
        } else {
            restrictedMask.isVisible = false
        }
        setImageRatio(productCardImageViewData.imageRatio)
        viewPager.addOnPageChangeListener(onPageChangeListener)
    }

    fun isSameData(productCardImageViewData: ProductCardImageViewData): Boolean {
        return productCardImageViewData == currentData
    }

    /**
     * Any page change deactivates the activation manager, but only a video page leaving the screen
     * has its player detached. The old view is looked up before currentPosition is overwritten,
     * because the lookup needs the previous tag.
     */
    fun onPageChanged(position: Int) {
        val oldView = viewPager.findViewWithTag<View>(currentPosition)
        currentPosition = position
        if (oldView is ProductCardVideoView) {
            oldView.detachPlayer()
        }
        productCardVideoActivationManager.deactivate()
    }

    /**
     * Looks up the view whose tag equals the index the pager reports for its current item; returns
     * null when no child has that tag.
     */
    fun getCurrentViewItem(): View? {
        return run {
            val index = viewPager.getCurrentItemPagePosition()
            viewPager.findViewWithTag<View?>(index)
        }
    }

    companion object {
        fun notifyPageSelected(view: ProductCardImageView, position: Int) {
            view.onPageChanged(position)
        }

        private fun obtainActivationManager(context: Context): ProductCardVideoActivationManager {
            return ProductCardVideoActivationManager.getInstance(context)
        }
    }
}
