/*
 * Builds one RadioButton per list mode, in the order large, grid, list, each with a generated id
 * so that the RadioGroup keeps just one checked. A click calls the listener with that button's
 * mode. setCheckedMode maps a ListMode by name, checks its button and calls the listener too.
 */
package com.torlanix.category.newcategory

import android.content.Context
import android.util.AttributeSet
import android.widget.RadioButton
import android.widget.RadioGroup
import com.torlanix.R
import com.torlanix.base.enumator.ListMode
import com.torlanix.category.SalePageListMode

/** The list-mode switch: large, grid or list; checking a mode tells the listener. */
class RadioBannerV2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RadioGroup(context, attrs) {

    private var listener: ((SalePageListMode) -> Unit)? = null
    private val buttons = mapOf(
        SalePageListMode.LARGE to R.string.list_mode_large,
        SalePageListMode.GRID to R.string.list_mode_grid,
        SalePageListMode.LIST to R.string.list_mode_list,
    ).mapValues { (mode, text) ->
        RadioButton(context).apply {
            // Each button needs a distinct id, because RadioGroup tracks the checked button by id.
            id = generateViewId()
            setText(text)
            // Reads the listener at click time, so a listener set after construction is used.
            setOnClickListener { listener?.invoke(mode) }
        }
    }

    init {
        orientation = HORIZONTAL
        buttons.values.forEach { addView(it) }
    }

    fun setRadioBannerOnClickListener(listener: (SalePageListMode) -> Unit) {
        this.listener = listener
    }

    fun setCheckedMode(mode: ListMode) {
        // valueOf throws IllegalArgumentException when the ListMode name has no SalePageListMode
        // of the same name.
        val listMode = SalePageListMode.valueOf(mode.name)
        buttons.getValue(listMode).isChecked = true
        listener?.invoke(listMode)
    }

    fun buttonOf(mode: SalePageListMode): RadioButton = buttons.getValue(mode)
}
