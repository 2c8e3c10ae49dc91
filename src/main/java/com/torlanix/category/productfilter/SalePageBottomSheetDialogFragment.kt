/*
 * Shows the sale-page product filter as a bottom sheet that hosts a ProductFilterFragment as a
 * child and gives it a filter repository built from the parent fragment's filter info. onAttach
 * must store the context before productFilterRepository is read. onViewCreated adds the child
 * fragment and then wires the close, confirm and clear controls. On confirm, the sheet dismisses
 * and passes the view model's selection back to the parent through SalePageListFilterParent.
 */
package com.torlanix.category.productfilter

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.torlanix.R
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.base.viewmodel.ChildFragmentViewModelProvider
import com.torlanix.base.views.custom.NyBottomSheetDialogFragment
import com.torlanix.productfilter.ProductFilterFragment
import com.torlanix.productfilter.ProductFilterRepoProvider
import com.torlanix.productfilter.ProductFilterRepository
import com.torlanix.productfilter.ProductFilterViewModel

open class SalePageBottomSheetDialogFragment : NyBottomSheetDialogFragment(), ProductFilterRepoProvider {

    // View model taken from the embedded ProductFilterFragment
    val productFilterViewModel by ChildFragmentViewModelProvider(ProductFilterViewModel::class, this) { it is ProductFilterFragment }

    /**
     * Set in onAttach; reading productFilterRepository before attachment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var attachedContext: Context

    /**
     * requireParentFragment throws IllegalStateException when there is no parent fragment; the
     * safe cast gives null when the parent does not implement SalePageListFilterParent.
     */
    open val salePageListFilterParent: SalePageListFilterParent?
        get() = requireParentFragment() as? SalePageListFilterParent

    /**
     * The getter has no backing field, so each read builds a new repository from the parent's
     * current filter info.
     */
    override val productFilterRepository: ProductFilterRepository
        get() {
            val salePageListFilterParent = this.salePageListFilterParent
            return if (salePageListFilterParent != null) {
                SalePageListFilterRepository(
                    context = attachedContext,
                    salePageListFilterInfo = salePageListFilterParent.getFilterInfo(),
                    loadMoreTagsCallbackWrapper = {
                        salePageListFilterParent.getLoadMoreTagsCallbackWrapper().loadTags()
                    }
                )
            } else {
                // Without a filter parent, the repository gets a fresh SalePageListFilterInfo and
                // no load-more callback argument.
                SalePageListFilterRepository(attachedContext, salePageListFilterInfo = SalePageListFilterInfo())
            }
        }

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.salepage_list_product_filter_fragment, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.attachedContext = context
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The child's height is three quarters of the screen height, so a 2000 px display gives
        // 1500.
        val contentHeight = (view.context.resources.displayMetrics.heightPixels * 0.75)
        val productFilterFragment = ProductFilterFragment().apply {
            setContentHeight(contentHeight.toInt())
        }
        // commitAllowingStateLoss still commits after the state has been saved, but the
        // transaction can then be lost when the state is restored.
        childFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, productFilterFragment)
            .commitAllowingStateLoss()

        setupCloseIcon(view)
        setupConfirmButton(view)
        setupClearFilterButton(view)
    }

    private fun setupConfirmButton(view: View) {
        view.findViewById<Button>(R.id.product_filter_confirm_button)
            .also { CmsColor.getInstance().applyButtonStyle(it) }
            .setOnClickListener {
            // The sheet is dismissed before the selection is read, and the selection then comes
            // from the view model.
            dismiss()
            (productFilterViewModel?.selectedOption() as? SelectedSalePageListFilterOption)?.let {
                salePageListFilterParent?.applySelectedFilter(it)
            }
        }
    }

    private fun setupClearFilterButton(view: View) {
        view.findViewById<TextView>(R.id.product_filter_clear_filter_button).setOnClickListener {
            // Clearing only resets the view model; the sheet stays open and the parent is not
            // told.
            productFilterViewModel?.clearFilter()
        }
    }

    private fun setupCloseIcon(view: View) {
        view.findViewById<TextView>(R.id.product_filter_close_icon).setOnClickListener {
            dismiss()
        }
    }
}
