/*
 * Plain holders for the shop theme's floating and popup ads. Every field has a default, so a
 * missing value yields an empty wrapper, and PopupAdWrapper maps its type string to a concrete
 * popup ad.
 */
package com.torlanix.ads

import com.torlanix.ads.popupad.GoogleAdManagerPopupAd
import com.torlanix.ads.popupad.ImagePopupAd

class FloatingAdWrapper(val imageUrl: String = "", val linkUrl: String = "")

/** The shop's popup ad; [type] "image" or "gam" (Google Ad Manager) decides its [content]. */
class PopupAdWrapper(
    val adId: String = "",
    val type: String = "",
    val imageUrl: String = "",
    val linkUrl: String = "",
    val adUnit: String = "",
    val displayCount: Int = 1,
    val isDisabled: Boolean = false,
) {
    /**
     * Computed on each read, so every access builds a new object; any type other than image or
     * gam, including an empty one, gives null.
     */
    val content: Any?
        get() = when (type) {
            "image" -> ImagePopupAd(imageUrl, linkUrl)
            "gam" -> GoogleAdManagerPopupAd(adUnit)
            else -> null
        }
}

class CmsThemeAdInfo(
    val floatingAdWrapper: FloatingAdWrapper? = null,
    val popupAdWrapper: PopupAdWrapper = PopupAdWrapper(),
)
