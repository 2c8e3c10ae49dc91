/*
 * Hosts one group's sale page list in a RecyclerView backed by PromoteDetailAdapter. The parent
 * pushes lists in, and scrolling to the end goes to the parent, which must implement
 * NewLoadMoreScrollListener.Loadable. The category bar reads the selection from the
 * activity-scoped category view model.
 */
package com.torlanix.module.promotion.ui.v3.salepagelist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.categorytree.CategoryTreeBottomSheetViewModel
import com.torlanix.categorytree.multilayer.CategoryTreeItem
import com.torlanix.base.views.custom.NewLoadMoreScrollListener
import com.torlanix.module.promotion.R
import com.torlanix.module.promotion.ui.v3.salepagelist.wrapper.PromotionSalePageWrapper

/** One group's page: its sale pages; reaching the end asks the parent (a Loadable) for more. */
class PromoteSalePageListFragment : Fragment() {

    private val categoryViewModel by activityViewModels<CategoryTreeBottomSheetViewModel>()
    private val adapter = PromoteDetailAdapter {
        // With no selection, the bar shows an entry of id 0 with the all-categories label.
        categoryViewModel.selected ?: CategoryTreeItem(0, getString(R.string.category_tree_all))
    }
    private var recyclerView: RecyclerView? = null

    /**
     * Needs the arguments set by newInstance; otherwise requireArguments throws.
     */
    fun getTabId(): String = requireArguments().getString(ARG_TAB_ID).orEmpty()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(requireContext()).apply {
            id = R.id.promotion_sale_page_list
            layoutManager = LinearLayoutManager(context)
            adapter = this@PromoteSalePageListFragment.adapter
            // The cast fails if this fragment is not a child of a Loadable fragment.
            addOnScrollListener(NewLoadMoreScrollListener(parentFragment as NewLoadMoreScrollListener.Loadable))
            recyclerView = this
        }

    fun setSalePageList(list: List<PromotionSalePageWrapper>) {
        // Takes a copy, so later edits to the caller's list reach the adapter only through another
        // set.
        adapter.items = list.toList()
        adapter.notifyDataSetChanged()
    }

    fun notifyItemUpdated(list: List<PromotionSalePageWrapper>, position: Int) {
        adapter.items = list.toList()
        // Shifts by one for the category bar, so list index 0 redraws adapter row 1.
        adapter.notifyItemChanged(position + 1)
    }

    fun resetState() {
        // Does nothing before the view exists.
        recyclerView?.scrollToPosition(0)
    }

    fun notifyDataChanged() {
        adapter.notifyDataSetChanged()
    }

    fun setPromoteItemClickListener(listener: PromoteDetailAdapter.PromoteItemClickListener) {
        adapter.listener = listener
    }

    companion object {
        private const val ARG_TAB_ID = "tabId"

        fun newInstance(tabId: String) = PromoteSalePageListFragment().apply { arguments = bundleOf(ARG_TAB_ID to tabId) }
    }
}
