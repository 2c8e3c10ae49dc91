/*
 * Shows a vertical list of sort orders. Search uses SearchOrderByEnum, and every other type uses
 * OrderByEnum. The list is built once per content view from the stored selection. A tap passes the
 * order to the listener and closes the sheet.
 */
package com.torlanix.search.result.orderv2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.torlanix.base.views.custom.NyBottomSheetDialogFragment
import com.torlanix.category.OrderListItemClickListener
import com.torlanix.category.toStringRes
import com.torlanix.core.model.category.OrderByEnum
import com.torlanix.core.model.category.SearchOrderByEnum

/**
 * The sort orders of a list ([type]: 0 category, 1 search, 2 tag); the curator's order only where
 * [isCuratorable]. The chosen order is marked; a tap tells the listener and closes the sheet.
 */
class OrderBottomSheetDialogFragment(private val type: Int = 0, private val isCuratorable: Boolean = false) :
    NyBottomSheetDialogFragment() {

    /**
     * Optional; when it is unset, a tap only closes the sheet.
     */
    private var listener: OrderListItemClickListener? = null
    /**
     * Compared with each order's orderType to place the check mark; null marks none.
     */
    private var selectedOrderType: String? = null

    fun setOnOrderItemClickListener(listener: OrderListItemClickListener) {
        this.listener = listener
    }

    fun setSelectedOrderType(orderType: String?) {
        selectedOrderType = orderType
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        // Only type 1 uses the search orders; 0, 2 and any other value use OrderByEnum.
        val orders = if (type == 1) {
            SearchOrderByEnum.entries.map { it to it.toStringRes() }
        } else {
            // Curator is dropped unless isCuratorable is true; all other orders stay.
            OrderByEnum.entries.filter { it != OrderByEnum.Curator || isCuratorable }.map { it to it.displayNameRes() }
        }
        orders.forEach { (order, nameRes) ->
            list.addView(TextView(inflater.context).apply {
                val name = getString(nameRes)
                text = if (order.orderType == selectedOrderType) "$name ✓" else name
                setOnClickListener {
                    // The listener is notified before dismiss, so it receives the order while the
                    // sheet is still attached.
                    listener?.onOrderClick(order)
                    dismiss()
                }
            })
        }
        return list
    }
}
