package com.torlanix.product.data

/** Where a sale page was listed from, passed along with the add to cart. */
data class SalePageListingAdditionalInfo(val listingSource: String? = null) {
    /** The size/spec chart shown in the sku dialog; listings here carry none. */
    fun getSpecChartData(): String? = null
}
