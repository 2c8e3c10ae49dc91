/*
 * A button that, once given a sale page, adds one piece of that page's first in-stock sku to the
 * server cart on each tap. The request runs in the view's lifecycle scope. A registered listener
 * is told when the add starts and which return code it ended with, and a toast shows success or
 * the returned message.
 */
package com.torlanix.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.torlanix.R
import com.torlanix.base.api.ShoppingCartApiManager
import com.torlanix.base.utils.ContextUtils
import com.torlanix.data.model.apiresponse.ReturnCode
import com.torlanix.data.model.salepage.SalePageRegularOrder
import com.torlanix.data.model.salepagev2info.SalePageWrapper
import com.torlanix.product.data.SalePageListingAdditionalInfo
import kotlinx.coroutines.launch

/** How the button adds: on the cart page it adds the sale page's first sku in stock, one piece. */
open class ShoppingCartProductMode

/** Adds its sale page to the shopping cart on the server when tapped. */
class AddShoppingCartButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatButton(context, attrs) {

    /**
     * Started fires before the request. Finished fires after it with the server's code, or with a
     * code built locally when the call threw.
     */
    interface OnAddShoppingCart {
        fun onAddShoppingCartStarted()
        fun onAddShoppingCartFinished(returnCode: ReturnCode)
    }

    private var mode = ShoppingCartProductMode()
    private var listener: OnAddShoppingCart? = null
    private var salePageWrapper: SalePageWrapper? = null
    private var regularOrder: SalePageRegularOrder? = null
    private var memberCollectionIds: List<String> = emptyList()
    private var additionalInfo: SalePageListingAdditionalInfo? = null
    private var enablePromotionPrice = false

    init {
        setOnClickListener { addToShoppingCart() }
    }

    fun setMode(mode: ShoppingCartProductMode) {
        this.mode = mode
    }

    fun setOnAddShoppingCartListener(listener: OnAddShoppingCart) {
        this.listener = listener
    }

    fun setSalePageWrapper(salePageWrapper: SalePageWrapper) {
        this.salePageWrapper = salePageWrapper
    }

    fun setSalePageRegularOrder(regularOrder: SalePageRegularOrder?) {
        this.regularOrder = regularOrder
    }

    fun setMemberCollectionIds(ids: List<String>) {
        memberCollectionIds = ids
    }

    fun setAdditionalInfo(additionalInfo: SalePageListingAdditionalInfo) {
        this.additionalInfo = additionalInfo
    }

    fun setEnablePromotionPrice(enable: Boolean) {
        enablePromotionPrice = enable
    }

    /**
     * Does nothing, and calls no listener, when no sale page is set, when skus is null or none has
     * stock, or when no lifecycle owner is set on this view or its parents.
     */
    private fun addToShoppingCart() {
        val salePage = salePageWrapper ?: return
        // Stocks [0, 3, 5] pick the second sku.
        val sku = salePage.skus?.firstOrNull { it.stock > 0 } ?: return
        val owner = findViewTreeLifecycleOwner() ?: return
        listener?.onAddShoppingCartStarted()
        // lifecycleScope dispatches on the main thread, so the listener and toast below run there.
        owner.lifecycleScope.launch {
            // Any thrown error becomes a ReturnCode whose Message holds the network-error text.
            val returnCode = runCatching { ShoppingCartApiManager.addToCart(salePage.salePageId, sku.skuId, 1) }
                .getOrElse { ReturnCode(Message = context.getString(R.string.product_card_network_error)) }
            listener?.onAddShoppingCartFinished(returnCode)
            // Only a code equal to SUCCESS shows the added-to-cart text. Any other code shows the
            // message, or an empty toast when the message is null.
            ContextUtils.showToast(
                context,
                if (returnCode.ReturnCode == ReturnCode.SUCCESS) context.getString(R.string.product_card_added_to_cart) else returnCode.Message.orEmpty(),
            )
        }
    }
}
