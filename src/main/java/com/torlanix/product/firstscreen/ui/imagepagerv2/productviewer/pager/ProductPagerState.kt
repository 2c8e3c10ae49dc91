package com.torlanix.product.firstscreen.ui.imagepagerv2.productviewer.pager

/** The media pages of the product shown, a ProductVideoState for its video page. */
class ProductPagerState(val pages: List<Any>?)
