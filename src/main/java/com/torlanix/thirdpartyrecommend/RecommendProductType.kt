package com.torlanix.thirdpartyrecommend

/** How recommended products are laid out. */
enum class RecommendProductType { Grid, List }
