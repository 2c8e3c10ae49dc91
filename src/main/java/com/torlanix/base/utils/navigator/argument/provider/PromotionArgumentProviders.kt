/*
 * Writes and reads the promotion screens' extras under shared keys. Each BundleBuilder fills a
 * Bundle, and each provider reads the same keys back. The detail builder passes the id and the
 * cart flag to the page builder, so a detail bundle also holds those keys and
 * PromotionPageArgumentProvider can read it.
 */
package com.torlanix.base.utils.navigator.argument.provider

import android.os.Bundle

/** Extras of the promotion screen: the promotion id and whether it shows the shopping-cart mode. */
class PromotionPageArgumentProvider(private val extras: Bundle?) {
    /**
     * A null extras bundle and a missing key both read as 0.
     */
    val promotionId: Int get() = extras?.getInt(KEY_ID) ?: 0
    /**
     * A null extras bundle and a missing key both read as false.
     */
    val isShowShoppingCart: Boolean get() = extras?.getBoolean(KEY_CART) ?: false

    class BundleBuilder {
        private val bundle = Bundle()
        fun promotionId(id: Int) = apply { bundle.putInt(KEY_ID, id) }
        fun isShowShoppingCart(show: Boolean) = apply { bundle.putBoolean(KEY_CART, show) }
        /**
         * Returns the builder's own bundle, not a copy, so later builder calls still change it.
         */
        fun build() = bundle
    }

    companion object {
        const val KEY_ID = "com.torlanix.promotion.id"
        const val KEY_CART = "com.torlanix.promotion.isShowShoppingCart"
    }
}

/** Extras of the promotion detail info screen; [promotionData] holds the promotion parcelable. */
class PromotionDetailInfoArgumentProvider(private val extras: Bundle?) {
    val promotionData: Bundle? get() = extras?.getBundle(KEY_DATA)

    class BundleBuilder {
        private val builder = PromotionPageArgumentProvider.BundleBuilder()
        private var data: Bundle? = null
        fun promotionId(id: Int) = apply { builder.promotionId(id) }
        fun promotionData(data: Bundle) = apply { this.data = data }
        fun isShowShoppingCart(show: Boolean) = apply { builder.isShowShoppingCart(show) }
        // The data bundle is put last. If promotionData was never called, null is stored and
        // getBundle reads it back as null.
        fun build() = builder.build().apply { putBundle(KEY_DATA, data) }
    }

    companion object {
        const val KEY_DATA = "com.torlanix.promotion.data"
    }
}
