/*
 * Connects a product card view to a ProductCardViewModel that is looked up by list position.
 * startObserve gets the view model from the store owner and registers the position. For a
 * ProductCardView, it subscribes to the view model's LiveData maps through observationController
 * and installs the favorite, cart, image and card click handlers; for a ProductCardGroupView, it
 * forwards group item picks. Click helpers read the position's sale page info from the view model,
 * and image and card clicks first pass a restriction check that may show a confirmation dialog.
 * stopObserve removes only the observations registered through the controller, not the click
 * listeners.
 */
package com.torlanix.productcard.view.delegate

import android.content.Context
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.torlanix.base.utils.ViewUtils
import com.torlanix.product.RestrictedProduct
import com.torlanix.productcard.OnProductCardClickListener
import com.torlanix.productcard.data.ProductCardSalePageInfo
import com.torlanix.productcard.view.ProductCardObserver
import com.torlanix.productcard.view.ProductCardView
import com.torlanix.productcard.view.component.image.ProductCardImageOnClickListener
import com.torlanix.productcard.view.salepagegroup.ProductCardGroupView
import com.torlanix.productcard.viewmodel.ProductCardViewModel
import com.torlanix.productcard.viewmodel.ProductCardViewModelFactory
import com.torlanix.productcard.viewmodel.livedatamap.ObservationController

class ProductCardObserverDelegate(
    private val context: Context,
    private val view: View
) : ProductCardObserver {
    /**
     * There is one controller per delegate, so one stopObserve call drops every observation this
     * delegate made, for whichever position it was last bound to.
     */
    private val observationController: ObservationController = ObservationController()

    override fun startObserve(
        storeOwner: ViewModelStoreOwner,
        lifecycleOwner: LifecycleOwner,
        position: Int
    ) {
        // ViewModelProvider returns the instance already stored in storeOwner if there is one, and
        // the factory builds one only the first time. So every card under the same owner shares
        // one view model and is told apart by position.
        val viewModel: ProductCardViewModel = ViewModelProvider(
            owner = storeOwner,
            factory = ProductCardViewModelFactory(context)
        )[ProductCardViewModel::class.java]
        // The position is registered before any observation or click handler below uses it.
        viewModel.register(position)

        if (view is ProductCardView) {
            // Observations go through observationController so stopObserve can drop them when
            // the view is rebound.
            observe(observationController, viewModel, lifecycleOwner, view, position, context)
            // Both buttons get a 1_000L interval from ViewUtils, so each handler fires at most
            // once within that interval.
            ViewUtils.setOnThrottleClickListener(view.favoriteButton, 1_000L) {
                onFavoriteButtonClick(viewModel, position, view)
            }
            ViewUtils.setOnThrottleClickListener(view.addShoppingCartButton, 1_000L) {
                onAddShoppingCartClick(viewModel, position, view)
            }

            // The image and whole-card handlers are set only when itemViewClickListener is
            // non-null; otherwise this block sets neither.
            view.itemViewClickListener?.let { listener ->
                view.imageView.setOnClickListener(object : ProductCardImageOnClickListener {
                    // A video click always counts as reels media.
                    override fun onVideoClick() {
                        notifyWithRestrictionCheck(viewModel, position, context) { info ->
                            listener.onReelsMediaClick(info)
                        }
                    }

                    // isReelsMedia picks the callback: true goes to onReelsMediaClick, false to
                    // onImageClick, both after the restriction check.
                    override fun onImageClick(isReelsMedia: Boolean) {
                        notifyWithRestrictionCheck(viewModel, position, context) { info ->
                            if (isReelsMedia) {
                                listener.onReelsMediaClick(info)
                            } else {
                                listener.onImageClick(info)
                            }
                        }
                    }
                })

                view.setOnClickListener {
                    onItemViewClick(viewModel, position, context, listener)
                }
            }
        }

        // This is a separate check rather than an else, so a view that is both types gets both
        // kinds of wiring.
        if (view is ProductCardGroupView) {
            view.salePageGroupView.setOnGroupItemClickListener {
                onGroupItemClick(viewModel, position, it)
            }
        }
    }

    override fun stopObserve() {
        observationController.removeObservers()
    }

    companion object {
        private fun observe(
            observationController: ObservationController,
            viewModel: ProductCardViewModel,
            lifecycleOwner: LifecycleOwner,
            view: ProductCardView,
            position: Int,
            context: Context
        ) {
            // Each time the info for this position changes, the card is set up again with it.
            observationController.observe(viewModel.getSalePageInfoLiveDataMap(), lifecycleOwner, position) { info ->
                view.setup(info)
            }
            // View events for this position go to a new ProductCardViewEventObserver with its own
            // progress dialog; its onAddToCartSuccess is not set here.
            observationController.observe(viewModel.getViewEventLiveDataMap(), lifecycleOwner, position, ProductCardViewEventObserver(context))
        }

        private fun onFavoriteButtonClick(
            viewModel: ProductCardViewModel,
            position: Int,
            view: ProductCardView,
        ) {
            // The optional listener gets the info whenever getSalePageInfo calls back; the toggle
            // below does not wait for that callback.
            view.onFavoriteButtonClickListener?.let { listener ->
                viewModel.getSalePageInfo(position) { _, info ->
                    listener.invoke(info)
                }
            }

            // The button state is flipped and the view model is told to match. For example, a
            // checked button becomes unchecked and removeFavorite(position) is called.
            if (view.favoriteButton.isChecked()) {
                view.favoriteButton.setChecked(false)
                viewModel.removeFavorite(position)
            } else {
                view.favoriteButton.setChecked(true)
                viewModel.addFavorite(position)
            }
        }

        private fun onAddShoppingCartClick(
            viewModel: ProductCardViewModel,
            position: Int,
            view: ProductCardView,
        ) {
            // The listener and onShoppingCartButtonClick run only inside the getSalePageInfo callback.
            viewModel.getSalePageInfo(position) { _: Int, info: ProductCardSalePageInfo ->
                view.onShoppingCartButtonClickListener?.invoke(info)
                // The view's listener is invoked before the view model handles the cart click.
                viewModel.onShoppingCartButtonClick(position)
            }
        }

        private fun onItemViewClick(
            viewModel: ProductCardViewModel,
            position: Int,
            context: Context,
            listener: OnProductCardClickListener
        ) {
            // The card click uses the same restriction path as image clicks, passing onCardClick
            // as the callback.
            notifyWithRestrictionCheck(viewModel, position, context, listener::onCardClick)
        }

        /**
         * cardPosition is the card's position and skuPosition is the chosen item inside its
         * group.
         */
        private fun onGroupItemClick(
            viewModel: ProductCardViewModel,
            cardPosition: Int,
            skuPosition: Int
        ) {
            // For example, picking the second item of the card at position 3 calls
            // selectGroupItem(3, 1).
            viewModel.selectGroupItem(cardPosition, skuPosition)
        }

        // Restricted products ask for confirmation before the callback runs.
        private fun notifyWithRestrictionCheck(
            viewModel: ProductCardViewModel,
            position: Int,
            context: Context,
            onConfirm: (ProductCardSalePageInfo) -> Unit
        ) {
            if (viewModel.isRestricted(position)) {
                // Both dialog callback arguments are ignored; the callback is reached only through
                // the dialog's confirmation.
                RestrictedProduct.showRestrictedDialog(context) { _, _ ->
                    notifyIfNotRestricted(viewModel, position, onConfirm)
                }
            } else {
                notifyIfNotRestricted(viewModel, position, onConfirm)
            }
        }

        private fun notifyIfNotRestricted(
            viewModel: ProductCardViewModel,
            position: Int,
            onConfirm: (ProductCardSalePageInfo) -> Unit
        ) {
            // Despite its name, this does no restriction check: it fetches the info and hands it
            // to onConfirm. Callers reach it directly for unrestricted products, or after the
            // dialog for restricted ones.
            viewModel.getSalePageInfo(position) { _: Int, info: ProductCardSalePageInfo ->
                onConfirm.invoke(info)
            }
        }
    }
}
