/*
 * Binds one product card grid view to a shared ProductCardViewModel for a single list position.
 * startObserve fetches the ViewModel by key and registers the position. It then observes that
 * position's sale page info and view events through one ObservationController and wires the
 * favorite, cart, image and whole-card clicks. stopObserve removes those observers again. The
 * click handlers are companion functions that take the observer as a parameter and get the card's
 * data from viewModel.getSalePageInfo, which passes the current sale page info to a callback.
 */
package com.torlanix.cms.dcplugin.productcard

import android.content.Context
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.torlanix.base.utils.ViewUtils
import com.torlanix.product.RestrictedProduct
import com.torlanix.productcard.OnProductCardClickListener
import com.torlanix.productcard.data.ProductCardSalePageInfo
import com.torlanix.productcard.view.ProductCardGridView
import com.torlanix.productcard.view.ProductCardObserver
import com.torlanix.productcard.view.component.image.ProductCardImageOnClickListener
import com.torlanix.productcard.view.delegate.ProductCardViewEventObserver
import com.torlanix.productcard.viewmodel.ProductCardViewModel
import com.torlanix.productcard.viewmodel.ProductCardViewModelFactory
import com.torlanix.productcard.viewmodel.livedatamap.ObservationController

internal class DesignCloudProductCardObserver(
    private val context: Context,
    private val view: ProductCardGridView,
    private val viewModelStoreKey: String,
) : ProductCardObserver {

    /**
     * Holds every observer added in startObserve so that stopObserve can detach them all in one
     * call.
     */
    private val observationController = ObservationController()

    override fun startObserve(
        viewModelStoreOwner: ViewModelStoreOwner,
        lifecycleOwner: LifecycleOwner,
        position: Int,
    ) {
        // ViewModelProvider returns the same instance for the same key within one store owner, so
        // all cards created with this key share one ViewModel and are told apart only by position.
        val viewModel: ProductCardViewModel = ViewModelProvider(
            viewModelStoreOwner,
            ProductCardViewModelFactory(context),
        ).get(viewModelStoreKey, ProductCardViewModel::class.java)

        // The position is registered with the shared ViewModel before its per-position LiveData
        // maps are observed.
        viewModel.register(position)

        observationController.observe(
            viewModel.getSalePageInfoLiveDataMap(),
            lifecycleOwner,
            position,
        ) {
            setupCard(this, it)
        }

        observationController.observe(
            viewModel.getViewEventLiveDataMap(),
            lifecycleOwner,
            position,
            ProductCardViewEventObserver(context),
        )

        // The throttle interval is 1000 to limit repeated taps; the cart button below uses the
        // same interval.
        ViewUtils.setOnThrottleClickListener(view.favoriteButton, 1000L) {
            onFavoriteClick(this, viewModel, position, it)
        }

        ViewUtils.setOnThrottleClickListener(view.addShoppingCartButton, 1000L) {
            onAddShoppingCartClick(viewModel, position, this, it)
        }

        // Image and card click handlers are installed only if a click listener is already set when
        // startObserve runs; with none set, this method gives neither the image nor the card a
        // listener.
        view.itemViewClickListener?.let { listener ->
            view.imageView.setOnClickListener(object : ProductCardImageOnClickListener {
                // Video taps always go to onReelsMediaClick, while image taps choose the callback
                // from isReelsMedia.
                override fun onVideoClick() {
                    handleProductClick(viewModel, position, this@DesignCloudProductCardObserver) {
                        listener.onReelsMediaClick(it)
                    }
                }

                override fun onImageClick(isReelsMedia: Boolean) {
                    handleProductClick(viewModel, position, this@DesignCloudProductCardObserver) {
                        if (isReelsMedia) {
                            listener.onReelsMediaClick(it)
                        } else {
                            listener.onCardClick(it)
                        }
                    }
                }
            })
            view.setOnClickListener {
                onItemViewClick(listener, viewModel, position, this, it)
            }
        }
    }

    override fun stopObserve() {
        observationController.removeObservers()
    }

    companion object {
        private fun setupCard(
            observer: DesignCloudProductCardObserver,
            displayInfo: ProductCardSalePageInfo,
        ) {
            observer.view.setup(displayInfo)
        }

        private fun onFavoriteClick(
            observer: DesignCloudProductCardObserver,
            viewModel: ProductCardViewModel,
            position: Int,
            view: View,
        ) {
            // The external listener, when set, is called with the sale page info that
            // getSalePageInfo passes back; when unset, this step is skipped.
            observer.view.onFavoriteButtonClickListener?.let { listener ->
                viewModel.getSalePageInfo(position) { _, salePageInfo ->
                    listener.invoke(salePageInfo)
                }
            }
            // The button's checked state is flipped before the ViewModel's add or remove call is
            // made, so the button shows the new state first.
            if (observer.view.favoriteButton.isChecked()) {
                observer.view.favoriteButton.setChecked(false)
                viewModel.removeFavorite(position)
            } else {
                observer.view.favoriteButton.setChecked(true)
                viewModel.addFavorite(position)
            }
        }

        private fun onAddShoppingCartClick(
            viewModel: ProductCardViewModel,
            position: Int,
            observer: DesignCloudProductCardObserver,
            view: View,
        ) {
            // The external cart listener and the ViewModel's own handling both run inside the info
            // callback, so neither runs unless getSalePageInfo calls back.
            viewModel.getSalePageInfo(position) { _, salePageInfo ->
                observer.view.onShoppingCartButtonClickListener?.invoke(salePageInfo)
                viewModel.onShoppingCartButtonClick(position)
            }
        }

        private fun onItemViewClick(
            listener: OnProductCardClickListener,
            viewModel: ProductCardViewModel,
            position: Int,
            observer: DesignCloudProductCardObserver,
            view: View,
        ) {
            handleProductClick(viewModel, position, observer) {
                listener.onCardClick(it)
            }
        }

        /**
         * Image, video and whole-card clicks all pass through here, so each of them gets the same
         * restriction check.
         */
        private fun handleProductClick(
            viewModel: ProductCardViewModel,
            position: Int,
            observer: DesignCloudProductCardObserver,
            callback: (ProductCardSalePageInfo) -> Unit,
        ) {
            // Restricted products must be confirmed in a dialog before the click is handled
            if (viewModel.isRestricted(position)) {
                // Sale page info is fetched only inside the dialog's callback, so the click
                // callback never runs if that dialog callback is not invoked.
                RestrictedProduct.showRestrictedDialog(observer.context, { _, _ ->
                    viewModel.getSalePageInfo(position) { _, salePageInfo ->
                        callback(salePageInfo)
                    }
                })
            } else {
                viewModel.getSalePageInfo(position) { _, salePageInfo ->
                    callback(salePageInfo)
                }
            }
        }
    }
}
