package com.torlanix.module.infomodule.ui.detail.wrapper

import com.torlanix.core.model.productcard.ProductCardEntity

/** One row of the info detail list; [viewType] picks its holder in the adapter. */
sealed class InfoDetailWrapper(val viewType: Int)

class InfoArticleDetailDataWrapper(val title: String, val html: String) : InfoDetailWrapper(2)

class InfoAlbumDetailDataWrapper(val title: String, val imageUrls: ArrayList<String>) : InfoDetailWrapper(3)

class InfoVideoDetailDataWrapper(val title: String, val videoUrl: String) : InfoDetailWrapper(4)

/** A product of the detail; [index] is its position among the detail's products (the card data). */
class InfoCommonDetailItemListWrapper(val product: ProductCardEntity, val index: Int) : InfoDetailWrapper(5)
