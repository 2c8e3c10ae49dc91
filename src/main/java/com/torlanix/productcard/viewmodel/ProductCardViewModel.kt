/*
 * Keeps the per-position state of one product list's cards and runs their favourite and
 * add-to-cart actions. The data lives in the ProductCardDataSource. salePageInfo republishes a
 * position's info to the cards observing it, and viewEvent sends one-shot events (toasts, dialogs,
 * loading, login requests) keyed by the same position. The server calls run in viewModelScope and,
 * when they finish, either store the result through update or post an event. The factory builds
 * the model with the application context and a data source that can be shared.
 */
package com.torlanix.productcard.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.torlanix.R
import com.torlanix.base.api.ShoppingCartApiManager
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.login.LoginStatusHelper
import com.torlanix.data.model.apiresponse.ReturnCode
import com.torlanix.membercollection.MemberCollectionRepo
import com.torlanix.productcard.data.FavoriteButtonStatus
import com.torlanix.productcard.data.LoginRequestType
import com.torlanix.productcard.data.ProductCardImage
import com.torlanix.productcard.data.ProductCardSalePageInfo
import com.torlanix.productcard.data.ProductCardViewEvent
import com.torlanix.core.model.productcard.ProductCardEntity
import com.torlanix.productcard.repo.ProductCardConfig
import com.torlanix.productcard.repo.ProductCardDataSource
import com.torlanix.productcard.viewmodel.livedatamap.LiveDataMap
import kotlinx.coroutines.launch

/** The cards of one list: their data per position, favourites and adding to the cart on the server. */
class ProductCardViewModel(
    private val context: Context,
    val dataSource: ProductCardDataSource,
) : ViewModel() {

    /**
     * reset walks this map's keys, which include every position that was read or written here.
     */
    private val salePageInfo = LiveDataMap<ProductCardSalePageInfo>()
    /**
     * Created with once, so each event reaches one observation only and a rebound card does not
     * see it again.
     */
    private val viewEvent = LiveDataMap<ProductCardViewEvent>(once = true)

    fun getSalePageInfoLiveDataMap() = salePageInfo

    fun getViewEventLiveDataMap() = viewEvent

    fun register(position: Int) {
        // A position the data source has no entry for is left untouched.
        dataSource[position]?.let { salePageInfo[position] = it }
    }

    /** Shows the data source's current cards again on every registered position. */
    fun reset() {
        salePageInfo.keys.forEach { register(it) }
    }

    /** The cards as the shop's card settings show them: without the add-to-cart button, no sold-out items. */
    fun transformProducts(products: List<ProductCardEntity>, config: ProductCardConfig): List<ProductCardEntity>? =
        if (config.getViewOption().showAddToCartButton) null else products.map { it.copy(skus = it.skus.filter { sku -> sku.stock > 0 }) }

    /** [products] in the price [orderBy]s; any other order keeps the server's. */
    fun sortProducts(products: List<ProductCardEntity>, orderBy: com.torlanix.core.model.category.SearchOrderByEnum): List<ProductCardEntity> =
        when (orderBy) {
            // sortedBy is stable, so products with the same price keep their server order.
            com.torlanix.core.model.category.SearchOrderByEnum.PriceAsc -> products.sortedBy { it.price }
            com.torlanix.core.model.category.SearchOrderByEnum.PriceDesc -> products.sortedByDescending { it.price }
            else -> products
        }

    fun getSalePageInfo(position: Int, callback: (Int, ProductCardSalePageInfo) -> Unit) {
        // The callback is not called when the position has no data.
        dataSource[position]?.let { callback(position, it) }
    }

    fun isRestricted(position: Int) = dataSource[position]?.isRestricted == true

    fun addFavorite(position: Int) = setFavorite(position, true)

    fun removeFavorite(position: Int) = setFavorite(position, false)

    private fun setFavorite(position: Int, favorite: Boolean) {
        val info = dataSource[position] ?: return
        // When logged out, the info is republished unchanged so the card redraws its favourite
        // state from the data, and a login request is sent instead of a server call.
        if (!LoginStatusHelper.isLoggedIn()) {
            salePageInfo[position] = info
            return requestLogin(position, info, LoginRequestType.Favorite)
        }
        // Runs in viewModelScope, so the call is cancelled if the model is cleared before it
        // returns.
        viewModelScope.launch {
            val repo = MemberCollectionRepo()
            runCatching {
                if (favorite) repo.addCollection(info.salePageId) else repo.removeCollection(info.salePageId)
            }.onSuccess {
                // Only a success stores the new favourite state, in both the data source and the
                // LiveData.
                update(position, info.copy(favoriteButtonStatus = FavoriteButtonStatus(favorite)))
                val message = if (favorite) R.string.product_card_favorite_added else R.string.product_card_favorite_removed
                viewEvent[position] = ProductCardViewEvent.Toast(context.getString(message))
            }.onFailure {
                // The card shows the state from before the tap again.
                salePageInfo[position] = info
                viewEvent[position] = ProductCardViewEvent.Toast(context.getString(R.string.product_card_favorite_failed))
            }
        }
    }

    private fun requestLogin(position: Int, info: ProductCardSalePageInfo, type: LoginRequestType) {
        // Carries the shop id from NyConfigV2 and the reason the login was needed.
        viewEvent[position] = ProductCardViewEvent.RequestLoginToGoProductPage(info.salePageId, NyConfigV2.shopId, type)
    }

    /**
     * Adds the picked group item; with several items and none picked, the SKU dialog asks for one.
     * Logged out it asks to log in, and a restricted product is [confirmed] in its dialog first.
     */
    fun onShoppingCartButtonClick(position: Int, confirmed: Boolean = false) {
        val info = dataSource[position] ?: return
        // The checks run in this order: login, then restriction, then SKU choice, then the network
        // call.
        if (!LoginStatusHelper.isLoggedIn()) return requestLogin(position, info, LoginRequestType.AddToCart)
        if (info.isRestricted && !confirmed) {
            // The event carries a callback that re-enters this method with confirmed = true, so
            // the second pass skips this check.
            viewEvent[position] = ProductCardViewEvent.ShowRestrictDialog { onShoppingCartButtonClick(position, true) }
            return
        }
        val sku = info.selectedSku
        if (sku == null) {
            // The SKU dialog uses the first page that is a ProductCardImage as its picture, or no
            // picture if there is none.
            val image = info.imageViewData.imageInfo.pages.filterIsInstance<ProductCardImage>().firstOrNull()
            viewEvent[position] = ProductCardViewEvent.SkuDialog(null, info.salePageId, "addToCart", image?.imageUrl, info.title)
            return
        }
        viewModelScope.launch {
            // StartLoading and StopLoading bracket the request, and StopLoading is sent whether
            // the call succeeded, failed or threw.
            viewEvent[position] = ProductCardViewEvent.StartLoading
            // Always asks for a quantity of 1.
            val result = runCatching { ShoppingCartApiManager.addToCart(info.salePageId, sku.skuId, 1) }
            viewEvent[position] = ProductCardViewEvent.StopLoading
            // A call that threw gives a null return code and falls through to the last branch.
            val returnCode = result.getOrNull()
            if (returnCode?.ReturnCode == ReturnCode.SUCCESS) {
                viewEvent[position] = ProductCardViewEvent.Toast(context.getString(R.string.product_card_added_to_cart))
                viewEvent[position] = ProductCardViewEvent.AddToShoppingCartSuccess
            } else if (returnCode?.ReturnCode == ReturnCode.MEMBER_NOT_QUALIFIED) {
                viewEvent[position] = ProductCardViewEvent.ShowMemberNotQualifiedDialog(returnCode.Message.orEmpty())
            } else if (returnCode?.ReturnCode == ReturnCode.BUNDLE_ONLY) {
                viewEvent[position] = ProductCardViewEvent.GoToSalePageBundleWebView(NyConfigV2.shopId.toString(), info.salePageId.toString())
            } else {
                // Covers any other return code and any failed call: it shows the server's message
                // if there is one, else a network-error text.
                viewEvent[position] = ProductCardViewEvent.IKnowDialog(
                    returnCode?.Message ?: context.getString(R.string.product_card_network_error),
                )
            }
        }
    }

    fun selectGroupItem(cardPosition: Int, skuPosition: Int) {
        val info = dataSource[cardPosition] ?: return
        // skuPosition is stored without a range check; setup and the chips treat an index outside
        // skus as no selection.
        update(cardPosition, info.copy(selectedSkuIndex = skuPosition))
    }

    private fun update(position: Int, info: ProductCardSalePageInfo) {
        // Writes the data source first, so later reads of dataSource[position] see the same info
        // that observers receive.
        dataSource[position] = info
        salePageInfo[position] = info
    }
}

/**
 * Returns a ProductCardViewModel for any requested class. Each factory gets its own default data
 * source, so models share data only when they are given the same one.
 */
class ProductCardViewModelFactory(
    private val context: Context,
    private val dataSource: ProductCardDataSource = ProductCardDataSource(),
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : androidx.lifecycle.ViewModel> create(modelClass: Class<T>): T =
        ProductCardViewModel(context.applicationContext, dataSource) as T
}
