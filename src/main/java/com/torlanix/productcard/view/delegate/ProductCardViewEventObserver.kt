/*
 * Turns each ProductCardViewEvent emitted by the view model into UI work on the given context:
 * toasts, dialogs, a loading indicator, the SKU picker, and navigation. The delegate attaches one
 * instance per card to the view model's event map. The instance owns a single progress dialog that
 * StartLoading and StopLoading show and hide. Event types that are not matched are ignored.
 */
package com.torlanix.productcard.view.delegate

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.torlanix.base.router.args.SalePageBundleWebArgs
import com.torlanix.base.utils.ContextUtils
import com.torlanix.base.views.dialog.showIKnowDialog
import com.torlanix.module.base.R
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.product.RestrictedProduct
import com.torlanix.product.sku.ProductSKUDialogFragment
import com.torlanix.product.sku.repo.SkuConfirmBehavior
import com.torlanix.productcard.data.ProductCardViewEvent
import com.torlanix.productcard.view.component.ProductProgressBarDialog
import com.torlanix.routeargs.argsgen.toSalePageBundleWeb
import com.torlanix.ui.addshoppingcart.SalePagePromotionInfoProcessor

class ProductCardViewEventObserver(private val context: Context) : Observer<ProductCardViewEvent> {

    /**
     * This dialog is created once with the observer and reused for every loading cycle.
     */
    private val progressDialog = ProductProgressBarDialog(context)

    /**
     * This is an optional hook run on AddToShoppingCartSuccess; when it is null, that event does
     * nothing.
     */
    var onAddToCartSuccess: (() -> Unit)? = null

    override fun onChanged(event: ProductCardViewEvent) {
        when (event) {
            is ProductCardViewEvent.Toast -> ContextUtils.showToast(context, event.message)
            is ProductCardViewEvent.IKnowDialog -> showIKnowDialog(context, event.message)
            is ProductCardViewEvent.StartLoading -> {
                // The isShowing guards make repeated StartLoading or StopLoading events harmless:
                // a second start does not show the dialog again, and a stop while hidden does
                // nothing.
                if (!progressDialog.isShowing) {
                    progressDialog.show()
                }
            }

            is ProductCardViewEvent.StopLoading -> {
                if (progressDialog.isShowing) {
                    progressDialog.dismiss()
                }
            }

            is ProductCardViewEvent.SkuDialog -> {
                // The SKU dialog needs an AppCompatActivity's fragment manager; with any other
                // context, the event is dropped without showing anything.
                val supportFragmentManager = (context as? AppCompatActivity)?.supportFragmentManager
                if (supportFragmentManager != null) {
                    // Opens with the AddToCart confirm behavior, and the null argument stays as
                    // given.
                    ProductSKUDialogFragment.newInstance(
                        event.skuId,
                        event.salePageId,
                        event.actionType,
                        SkuConfirmBehavior.AddToCart,
                        null,
                        event.image,
                        event.productName
                    ).show(supportFragmentManager, "SkuFragment")
                }
            }

            is ProductCardViewEvent.AddToShoppingCartSuccess -> {
                onAddToCartSuccess?.invoke()
            }

            is ProductCardViewEvent.ShowRestrictDialog -> {
                // The event's own onConfirm runs only after the user confirms the restriction
                // dialog.
                RestrictedProduct.showRestrictedDialog(context) { _, _ ->
                    event.onConfirm.invoke()
                }
            }

            is ProductCardViewEvent.RequestLoginToGoProductPage -> {
                // The enum name of event.type is passed as a string.
                SalePagePromotionInfoProcessor.requestLoginToGoProductPage(context, event.salePageId, event.shopId, event.type.name)
            }

            is ProductCardViewEvent.ShowMemberNotQualifiedDialog -> {
                SalePagePromotionInfoProcessor.showMemberNotQualifiedDialog(context, event.message)
            }

            is ProductCardViewEvent.GoToSalePageBundleWebView -> {
                // This opens the bundle web page for the sale page and shop, with "addToCart" as
                // its third argument. The activity enters with the enter_bottom animation paired
                // with none_anim.
                NyRouteDestinations.toSalePageBundleWeb(
                    SalePageBundleWebArgs(
                        event.salePageId,
                        event.shopId,
                        "addToCart",
                        "",
                        null
                    )
                ).withInfo {
                    activity {
                        overrideTransition(R.anim.enter_bottom, R.anim.none_anim)
                    }
                }.navigate(context)
            }

            else -> Unit
        }
    }
}
