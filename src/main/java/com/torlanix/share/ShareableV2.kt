package com.torlanix.share

import android.content.Context
import com.torlanix.R
import com.torlanix.base.data.enumator.TargetType
import com.torlanix.core.global.config.NyConfigV2

/** Something the member can share: its link on the shop's site and a text to go with it. */
sealed class ShareableV2 {
    abstract fun createLink(): String

    /** The text shared with the link. */
    open fun shareMessage(): String = createLink()

    class CouponShareable(
        private val context: Context?,
        private val shopTitle: String,
        private val couponName: String,
        private val contentId: Long,
    ) : ShareableV2() {
        fun createDescription(): String =
            context?.getString(R.string.coupon_share_description, shopTitle, couponName) ?: couponName

        override fun createLink(): String = "${NyConfigV2.apiBaseUrl}v2/coupon/detail/$contentId?shopId=${NyConfigV2.shopId}"
    }

    /** An info-module article, album or video page. */
    class InfoModuleShareable(private val type: TargetType, private val id: Int, val title: String) : ShareableV2() {
        override fun createLink(): String = "${NyConfigV2.apiBaseUrl}v2/infomodule/${type.name.lowercase()}/$id?shopId=${NyConfigV2.shopId}"
    }

    /** A list of the products carrying some tags; [joinedTag] names it, [urlTail] lists the tags. */
    class TagCategoryListShareable(private val joinedTag: String, private val urlTail: String) : ShareableV2() {
        override fun createLink(): String = ShareLinkV2().createLink(ShareLinkType.Tag, urlTail)

        override fun shareMessage(): String = "#$joinedTag"
    }
}
