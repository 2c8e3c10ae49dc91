/*
 * Turns product entities into card infos held by list position. setProducts replaces the whole
 * list, and get reads a position back, returning null past the end.
 */
package com.torlanix.productcard.repo

import com.torlanix.core.model.productcard.ProductCardEntity
import com.torlanix.productcard.data.FavoriteButtonStatus
import com.torlanix.productcard.data.ProductCardImage
import com.torlanix.productcard.data.ProductCardSalePageInfo
import com.torlanix.productcard.data.ProductCardVideo
import com.torlanix.productcard.view.component.image.ProductCardImageInfo
import com.torlanix.productcard.view.component.image.ProductCardImageViewData

/** The cards of one list, by position. */
open class ProductCardDataSource {
    private val items = mutableListOf<ProductCardSalePageInfo>()

    operator fun get(position: Int): ProductCardSalePageInfo? = items.getOrNull(position)

    operator fun set(position: Int, info: ProductCardSalePageInfo) {
        // Assigning past the end throws instead of appending.
        items[position] = info
    }

    /** The cards for [products]; those in [favoriteIds] show as favourites. */
    fun setProducts(products: List<ProductCardEntity>, favoriteIds: List<String>) {
        items.clear()
        // Order is kept, so position i holds products[i]. A product with a video URL gets a video
        // page first, whose poster is the first image marked as video. One video and two images
        // make three pages.
        products.mapTo(items) { product ->
            val images = product.imageUrls.map { ProductCardImage(it) }
            val video = product.videoUrl?.let { ProductCardVideo(it, images.firstOrNull()?.copy(isMediaTypeVideo = true)) }
            // Ids are matched as strings, so id 42 is a favourite when favoriteIds contains "42".
            ProductCardSalePageInfo(
                salePageId = product.salePageId,
                title = product.title,
                price = product.price,
                imageViewData = ProductCardImageViewData(
                    ProductCardImageInfo(listOfNotNull(video) + images, product.isRestricted),
                ),
                favoriteButtonStatus = FavoriteButtonStatus(product.salePageId.toString() in favoriteIds),
                isRestricted = product.isRestricted,
                skus = product.skus,
            )
        }
    }
}
