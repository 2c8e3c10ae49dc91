/*
 * Builds the views for the product card's image pager from a list of image, video and poster-only
 * pages. setPages replaces that list, stores the scale type and notifies the pager.
 * instantiateItem then maps each pager position onto a page by modulo, so with more than one page
 * the pages repeat across a long range of positions. Each created view is tagged with its raw
 * pager position and wired to onPageClicked, which forwards the tap to the listener given through
 * setListener. The scale type applies only to image pages.
 */
package com.torlanix.productcard.view.component.image

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.viewpager.widget.PagerAdapter
import com.torlanix.base.views.custom.InfinityViewPagerAdapterInterface
import com.torlanix.base.views.overlapimage.OverlapImage
import com.torlanix.base.views.overlapimage.OverlapImageView
import com.torlanix.productcard.data.ProductCardImage
import com.torlanix.productcard.data.ProductCardImagePage
import com.torlanix.productcard.data.ProductCardVideo
import com.torlanix.productcard.data.ProductCardVideoOnlyPoster

@StabilityInferred(parameters = 0)
class ProductCardImagePagerAdapter : PagerAdapter(), InfinityViewPagerAdapterInterface {

    /**
     * Read each time an image page is built, so a new value only affects views created after the
     * change.
     */
    var scaleType = ImageView.ScaleType.FIT_CENTER

    override fun getCount(): Int {
        // A large count lets the pager loop when there is more than one page
        return if (getPageCount() <= 1) getPageCount() else 30000
    }

    /**
     * This is the real number of pages, while getCount is the number of positions the pager sees;
     * the two differ only when there are two or more pages.
     */
    override fun getPageCount(): Int {
        return pages.size
    }

    /**
     * Only setPages changes this list, and it replaces the whole list at once.
     */
    private val pages: MutableList<ProductCardImagePage> = mutableListOf()

    private var listener: ProductCardImageOnClickListener? = null

    fun setListener(listener: ProductCardImageOnClickListener?) {
        this.listener = listener
    }

    /**
     * Each page's key object is the view itself, which instantiateItem returns.
     */
    override fun isViewFromObject(view: View, item: Any): Boolean {
        return view === item
    }

    @Suppress("UNUSED_PARAMETER")
    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as? View)
    }

    /**
     * The list is copied into the adapter's own list, so later changes to the caller's list are
     * not seen until this is called again.
     */
    fun setPages(pages: List<ProductCardImagePage>, scaleType: ImageView.ScaleType) {
        this.scaleType = scaleType
        this.pages.clear()
        this.pages.addAll(pages)
        this.notifyDataSetChanged()
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Folds a looping position back into the page list: with 3 pages, position 14999 gives
        // 14999 % 3 = 2, the third page. getCount returns 0 for an empty list, so this is not
        // reached with zero pages.
        val requireLoopPosition = position % this.getPageCount()
        val currentPage = pages[requireLoopPosition]
        val context = container.context
        val createdView = when (currentPage) {
            is ProductCardImage -> {
                OverlapImageView(context).also {
                    it.setup(
                        OverlapImage(
                            currentPage.imageUrl,
                            currentPage.maskImageUrls,
                            currentPage.isMediaTypeVideo,
                            scaleType,
                        )
                    )
                }
            }

            is ProductCardVideo -> {
                ProductCardVideoView(context).apply {
                    setupData(currentPage)
                }
            }

            is ProductCardVideoOnlyPoster -> {
                ProductCardVideoViewOnlyPoster(context).apply {
                    setupData(currentPage)
                }
            }
        }
        // The click handler captures this page, so a tap always reports the page the view was
        // built for.
        createdView.also { page ->
            page.setOnClickListener {
                onPageClicked(currentPage, this@ProductCardImagePagerAdapter, it)
            }
            // The tag is the unfolded position, not the page index; ProductCardImageView finds
            // page views by this value.
            page.tag = position
        }
        container.addView(createdView)
        return createdView
    }

    companion object {
        /**
         * Chooses the listener callback by page type; nothing is reported when no listener is set.
         */
        fun onPageClicked(
            currentPage: ProductCardImagePage,
            adapter: ProductCardImagePagerAdapter,
            clickedView: View?
        ) {
            when (currentPage) {
                is ProductCardImage -> {
                    // isReelsMedia is true when any page in the list is a video or poster-only
                    // page, even though the tapped page is an image.
                    adapter.listener?.onImageClick(isReelsMedia = adapter.pages.any { it is ProductCardVideo || it is ProductCardVideoOnlyPoster })
                }

                is ProductCardVideo, is ProductCardVideoOnlyPoster -> {
                    adapter.listener?.onVideoClick()
                }
            }
        }
    }
}
