/*
 * Backs one group's RecyclerView: position 0 is always the category bar, drawn from the category
 * supplier at bind time, and each later position shows items[position - 1]. Taps go to listener,
 * and add-to-basket reports the item's list index rather than the adapter position.
 */
package com.torlanix.module.promotion.ui.v3.salepagelist

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.categorytree.multilayer.CategoryTreeItem
import com.torlanix.data.model.promotion.v3.SalePage
import com.torlanix.module.promotion.R
import com.torlanix.module.promotion.ui.v3.salepagelist.wrapper.PromotionSalePageWrapper

/** A group's list: the category bar first, then one row per sale page with its add button. */
class PromoteDetailAdapter(private val category: () -> CategoryTreeItem) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface PromoteItemClickListener {
        fun onCategoryClick(data: CategoryTreeItem)
        fun onSalePageClick(data: SalePage)
        fun onAddToBasketClick(data: PromotionSalePageWrapper, position: Int)
    }

    var listener: PromoteItemClickListener? = null
    var items: List<PromotionSalePageWrapper> = emptyList()

    /**
     * Plus one for the bar, so an empty list still shows it.
     */
    override fun getItemCount() = items.size + 1

    override fun getItemViewType(position: Int) = if (position == 0) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = if (viewType == 0) {
            TextView(parent.context).apply { id = R.id.promotion_category_bar }
        } else {
            LinearLayout(parent.context).apply {
                addView(TextView(context).apply { id = R.id.promotion_sale_page_title })
                addView(Button(context).apply { id = R.id.promotion_add_to_basket; setText(R.string.promotion_add_to_basket) })
            }
        }
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The holder keeps no state; row views are found by id at bind time.
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        if (position == 0) {
            // Read at each bind, so notifyDataSetChanged shows the current selection.
            val item = category()
            (view as TextView).text = view.context.getString(R.string.promotion_category_bar, item.name)
            view.setOnClickListener { listener?.onCategoryClick(item) }
            return
        }
        // Adapter position 3 maps to items[2].
        val wrapper = items[position - 1]
        // Without a sale page, the row is left as it was previously bound.
        val salePage = wrapper.getSalePage() ?: return
        view.findViewById<TextView>(R.id.promotion_sale_page_title).text = "${salePage.title}  ${salePage.price}"
        view.setOnClickListener { listener?.onSalePageClick(salePage) }
        view.findViewById<View>(R.id.promotion_add_to_basket).setOnClickListener {
            // position - 1 is the index in items, the one notifyItemUpdated expects.
            listener?.onAddToBasketClick(wrapper, position - 1)
        }
    }
}
