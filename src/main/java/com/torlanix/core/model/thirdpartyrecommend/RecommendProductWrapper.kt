package com.torlanix.core.model.thirdpartyrecommend

import com.torlanix.core.model.productcard.ProductCardEntity

/** Recommended products under [title]; [tracking] names the list they were recommended for. */
class RecommendProductWrapper(
    val products: List<ProductCardEntity> = emptyList(),
    val title: String = "",
    val copyRight: String = "",
    val tracking: String = "",
)
