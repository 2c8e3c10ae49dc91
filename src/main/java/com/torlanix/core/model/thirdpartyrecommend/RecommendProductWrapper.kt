package com.torlanix.core.model.thirdpartyrecommend

import com.torlanix.core.model.productcard.ProductCardEntity

class RecommendProductWrapper(val products: List<ProductCardEntity> = emptyList())
