/*
 * Shows the product name, then loads the sale page and adds one button per sku, enabled only when
 * that sku has stock. By default a button adds its sku to the cart and toasts the result. When the
 * args mark basket mode, the click instead sends a BasketSkuEvent to the listener and closes. The
 * first newInstance sets that flag from the behavior. The second never sets it, so its dialog
 * always adds to the cart.
 */
package com.torlanix.product.sku

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.torlanix.R
import com.torlanix.base.api.SalePageApiManager
import com.torlanix.base.api.ShoppingCartApiManager
import com.torlanix.base.utils.ContextUtils
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.data.model.apiresponse.ReturnCode
import com.torlanix.data.model.promotion.v3.PromotionEngineCalculateSalePage
import com.torlanix.data.model.salepagev2info.SalePageWrapper
import com.torlanix.product.sku.repo.SkuConfirmBehavior
import com.torlanix.productcard.data.ProductCardSku
import com.torlanix.ui.AddShoppingCartModeDefault
import kotlinx.coroutines.launch
import java.math.BigDecimal

/** Lists the sale page's skus from the server; picking one in stock adds it to the cart. */
class ProductSKUDialogFragment : DialogFragment() {

    /**
     * Invoked from onDismiss after the framework's own handling, which includes a successful add
     * or a basket pick.
     */
    private var onDismiss: (() -> Unit)? = null
    private var onBasketSkuEvent: ((BasketSkuEvent) -> Unit)? = null

    fun setOnSkuDismissListener(listener: () -> Unit) {
        onDismiss = listener
    }

    /** In the [SkuConfirmBehavior.AddToBasket] form a picked sku goes to [listener] instead of the cart. */
    fun setOnBasketSkuEventListener(listener: (BasketSkuEvent) -> Unit) {
        onBasketSkuEvent = listener
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismiss?.invoke()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val root = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        root.addView(TextView(requireContext()).apply { text = args.getString(ARG_NAME) })
        viewLifecycleOwner.lifecycleScope.launch {
            // A failed load gives null, which leaves only the title row and no sku buttons.
            val salePage = runCatching {
                SalePageApiManager.getSalePage(NyConfigV2.shopId, args.getLong(ARG_SALE_PAGE_ID))
            }.getOrNull()
            salePage?.skus.orEmpty().forEach { sku ->
                root.addView(skuButton(sku, salePage!!.salePageId).apply {
                    // This replaces the cart listener set in skuButton. A missing flag reads as
                    // false.
                    if (args.getBoolean(ARG_TO_BASKET)) {
                        setOnClickListener {
                            // Always one unit of the sku, with its stock and with the sale page's
                            // price as a BigDecimal.
                            onBasketSkuEvent?.invoke(
                                BasketSkuEvent(salePage.salePageId, sku.skuId, 1, sku.name, BigDecimal(salePage.price), salePage.title, null, sku.stock, null),
                            )
                            dismiss()
                        }
                    }
                })
            }
        }
        return root
    }

    private fun skuButton(sku: ProductCardSku, salePageId: Long) = Button(requireContext()).apply {
        text = sku.name
        // Out-of-stock skus stay disabled in both modes, so neither click can fire for them.
        isEnabled = sku.stock > 0
        setOnClickListener {
            // Runs in the fragment's lifecycle scope, not the view's.
            lifecycleScope.launch {
                val returnCode = runCatching { ShoppingCartApiManager.addToCart(salePageId, sku.skuId, 1) }.getOrNull()
                // A failed call gives null, which is not success. The toast then falls back from
                // the server's Message to the network error text.
                val ok = returnCode?.ReturnCode == ReturnCode.SUCCESS
                ContextUtils.showToast(
                    context,
                    if (ok) getString(R.string.product_card_added_to_cart) else returnCode?.Message ?: getString(R.string.product_card_network_error),
                )
                // Closes only on success, so the member can pick again after a failure.
                if (ok) dismiss()
            }
        }
    }

    companion object {
        private const val ARG_SALE_PAGE_ID = "salePageId"
        private const val ARG_NAME = "productName"
        private const val ARG_TO_BASKET = "toBasket"

        /** The dialog of a promotion basket: the picked sku goes to the basket listener. */
        fun newInstance(
            wrapper: SalePageWrapper?,
            skuId: Long?,
            mode: AddShoppingCartModeDefault,
            behavior: SkuConfirmBehavior,
            basketItems: MutableList<PromotionEngineCalculateSalePage>,
            specChart: String?,
            isShowGroupNo: Boolean,
        ) = ProductSKUDialogFragment().apply {
            // A null wrapper stores null under the id key, which getLong reads as 0.
            arguments = bundleOf(
                ARG_SALE_PAGE_ID to wrapper?.salePageId,
                ARG_NAME to wrapper?.title,
                ARG_TO_BASKET to (behavior == SkuConfirmBehavior.AddToBasket),
            )
        }

        /** [skuId] pre-selects nothing here; [actionType] and [behavior] are "add to cart" for cards. */
        fun newInstance(
            skuId: Long?,
            salePageId: Long,
            actionType: String,
            behavior: SkuConfirmBehavior,
            skus: List<ProductCardSku>? = null,
            image: String?,
            productName: String?,
        ) = ProductSKUDialogFragment().apply {
            // There is no toBasket entry, so getBoolean gives false and the cart path applies.
            arguments = bundleOf(ARG_SALE_PAGE_ID to salePageId, ARG_NAME to productName)
        }
    }
}

/** A sku picked for a promotion basket. */
data class BasketSkuEvent(
    val salePageId: Long,
    val saleProductSkuId: Long,
    val qty: Int,
    val skuProperty: String,
    val price: BigDecimal,
    val title: String,
    val limitPerCustomer: Int?,
    val stockQty: Int?,
    val salePageType: String?,
)
