package com.torlanix.productcard

import android.content.Context
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.product.firstscreen.ui.imagepagerv2.reels.ProductReelsActivity
import java.io.Serializable

/** [videoPosition] is where the card's inline video was, in ms, so the reel goes on from there. */
data class ProductReelsArgs(val salePageId: Long, val videoPosition: Long? = null) : Serializable

fun openProductReels(context: Context, salePageId: Long, videoPosition: Long? = null) {
    RouteMeta(ProductReelsActivity::class.java, ProductReelsArgs(salePageId, videoPosition)).navigate(context)
}
