/*
 * Holds a screen's branded views and changes their visibility on request; it does not place the
 * banner or bottom view itself. The views come in through setters, except the action bar view,
 * which createActionBarView inflates and keeps. The visibility setters do nothing until their view
 * is set, and release drops all three view references. The promotion flags and branding object are
 * stored here and are not used by this code.
 */
package com.torlanix.branding

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import com.torlanix.base.views.custom.TouchDetectRelativeLayout
import com.torlanix.core.global.config.NyConfigV2

/** The shop's branding on a sale page screen. */
class BrandingSalePage

/**
 * The branded parts of a list screen: the action bar view, the banner over the list and the bottom
 * view; they show only when the shop has branding ([NyConfigV2.brandingEnabled]).
 */
class BrandingHelper {
    private var bannerView: View? = null
    private var bottomView: View? = null
    private var actionBarView: View? = null
    private var branding: BrandingSalePage? = null
    var hasDiscountPromotion = false
        private set
    var hasGiftPromotion = false
        private set

    /**
     * Inflated with no parent, so the caller has to attach the returned view. It is also kept for
     * the title and logo setters.
     */
    fun createActionBarView(context: Context, @LayoutRes layout: Int, @IdRes toggleId: Int): View =
        LayoutInflater.from(context).inflate(layout, null).also { actionBarView = it }

    fun setTitleVisibility(visibility: Int) {
        // Null-safe: before createActionBarView, or when the layout lacks the id, nothing changes.
        actionBarView?.findViewById<View>(com.torlanix.R.id.actionbar_shop_text)?.visibility = visibility
    }

    fun setLogoVisibility(visibility: Int) {
        actionBarView?.findViewById<View>(com.torlanix.R.id.actionbar_logo)?.visibility = visibility
    }

    /**
     * Read from the global config on every call, not cached.
     */
    fun isBrandingEnabled(): Boolean = NyConfigV2.brandingEnabled

    fun setBranding(branding: BrandingSalePage) {
        this.branding = branding
    }

    fun setHasDiscountPromotion(has: Boolean) {
        hasDiscountPromotion = has
    }

    fun setHasGiftPromotion(has: Boolean) {
        hasGiftPromotion = has
    }

    fun setBannerView(view: View) {
        bannerView = view
    }

    fun setBottomView(view: View) {
        bottomView = view
    }

    fun setTouchDetectContainer(container: TouchDetectRelativeLayout) {
        // Any touch the container reports hides the bottom view. The lambda reads the field each
        // time, so a view set later is also hidden, and after release the touch does nothing.
        container.onTouchListener = { bottomView?.visibility = View.GONE }
    }

    fun setBannerVisibility(visibility: Int) {
        bannerView?.visibility = visibility
    }

    fun setBottomViewVisibility(visibility: Int) {
        bottomView?.visibility = visibility
    }

    /**
     * Only the view references are dropped; branding and the promotion flags are kept.
     */
    fun release() {
        bannerView = null
        bottomView = null
        actionBarView = null
    }
}
