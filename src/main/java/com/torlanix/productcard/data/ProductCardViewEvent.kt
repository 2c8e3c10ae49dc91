/*
 * A sealed set of product card view events: toast and notice messages, loading start and stop,
 * cart success, and requests for the sku, restricted, login and member-qualification dialogs and
 * the bundle web view.
 */
package com.torlanix.productcard.data

sealed class ProductCardViewEvent {
    data class Toast(val message: String) : ProductCardViewEvent()
    data class IKnowDialog(val message: String) : ProductCardViewEvent()
    object StartLoading : ProductCardViewEvent()
    object StopLoading : ProductCardViewEvent()
    object AddToShoppingCartSuccess : ProductCardViewEvent()
    data class SkuDialog(
        val skuId: Long?,
        val salePageId: Long,
        val actionType: String,
        val image: String?,
        val productName: String?,
    ) : ProductCardViewEvent()
    /**
     * Not a data class, so two instances are never equal, even when they hold the same callback.
     */
    class ShowRestrictDialog(val onConfirm: () -> Unit) : ProductCardViewEvent()
    data class RequestLoginToGoProductPage(
        val salePageId: Long,
        val shopId: Int,
        val type: LoginRequestType,
    ) : ProductCardViewEvent()
    data class ShowMemberNotQualifiedDialog(val message: String) : ProductCardViewEvent()
    data class GoToSalePageBundleWebView(val shopId: String, val salePageId: String) : ProductCardViewEvent()
}

/**
 * The request kind carried by RequestLoginToGoProductPage.
 */
enum class LoginRequestType { Favorite, AddToCart }
