/*
 * Shows a filter sheet's options and tracks the member's choice until the host reads it. The
 * fragment gets a ProductFilterRepository from its parent fragment, which must implement
 * ProductFilterRepoProvider. It seeds ProductFilterViewModel once with the repository's initial
 * selection and builds check boxes and price fields from the option lists. Taps and edits go into
 * the view model, whose LiveData is observed to set the views back. selectedOption turns the
 * current selection into whatever the repository hands to its list.
 */
package com.torlanix.productfilter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.torlanix.R
import com.torlanix.base.utils.SalePageProductFilterArgument

/** The options a filter sheet offers and how a selection is handed back to its list. */
interface ProductFilterRepository {
    val payTypes: List<String>
    val deliveryTypes: List<String>
    val initialSelection: SalePageProductFilterArgument

    /**
     * The return type is left to each repository; the view model only passes the value through.
     */
    fun toSelectedOption(selection: SalePageProductFilterArgument): Any

    /** Asks the list for more options. */
    fun loadMoreOptions() {}
}

/** A sheet that hosts a [ProductFilterFragment] gives it the repository. */
interface ProductFilterRepoProvider {
    val productFilterRepository: ProductFilterRepository
}

/** The member's choice in a filter sheet, from the list's current filter until confirmed. */
class ProductFilterViewModel : ViewModel() {
    private var repository: ProductFilterRepository? = null
    private val selection = MutableLiveData(SalePageProductFilterArgument())

    fun selection(): LiveData<SalePageProductFilterArgument> = selection

    fun init(repository: ProductFilterRepository) {
        // Only the first init takes effect, so a recreated view keeps the choice the model already
        // holds instead of going back to initialSelection.
        if (this.repository != null) return
        this.repository = repository
        selection.value = repository.initialSelection
    }

    fun toggle(deliveryType: Boolean, option: String, checked: Boolean) {
        val current = selection.value ?: return
        // Checking appends the option and drops duplicates, so ['A'] stays ['A']. Unchecking
        // removes one occurrence, so ['A'] becomes [].
        fun List<String>.with() = if (checked) (this + option).distinct() else this - option
        selection.value = if (deliveryType) current.copy(deliveryTypes = current.deliveryTypes.with()) else current.copy(payTypes = current.payTypes.with())
    }

    fun setPriceRange(min: Double?, max: Double?) {
        val current = selection.value ?: return
        // Writes only when a bound changed. Without this check, each text change echoed back by
        // the observer would set the LiveData again.
        if (current.minPrice != min || current.maxPrice != max) selection.value = current.copy(minPrice = min, maxPrice = max)
    }

    fun clearFilter() {
        // Resets to an empty argument, not to the repository's initialSelection.
        selection.value = SalePageProductFilterArgument()
    }

    /**
     * Null before init or while the selection is unset.
     */
    fun selectedOption(): Any? = selection.value?.let { repository?.toSelectedOption(it) }
}

/** The filter options (pay types, delivery types, price range) of the sheet that hosts it. */
class ProductFilterFragment : Fragment() {
    /**
     * Used as the root's height, so it must be set before onCreateView to take effect.
     */
    private var contentHeight = ViewGroup.LayoutParams.WRAP_CONTENT

    fun setContentHeight(height: Int) {
        contentHeight = height
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Throws if there is no parent fragment or if the parent does not implement
        // ProductFilterRepoProvider.
        val repository = (requireParentFragment() as ProductFilterRepoProvider).productFilterRepository
        // Scoped to this fragment, so the choice survives a view recreation but not the fragment
        // itself.
        val viewModel = ViewModelProvider(this)[ProductFilterViewModel::class.java]
        viewModel.init(repository)
        val root = LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight)
        }
        // Each box remembers its group and option, so the observer can set it from the selection.
        val boxes = mutableListOf<Triple<Boolean, String, CheckBox>>()
        fun group(title: Int, options: List<String>, deliveryType: Boolean) {
            root.addView(TextView(root.context).apply { setText(title) })
            options.forEach { option ->
                val box = CheckBox(root.context).apply {
                    text = option
                    // Listens for clicks rather than check changes, so the observer setting
                    // isChecked does not call toggle again.
                    setOnClickListener { viewModel.toggle(deliveryType, option, isChecked) }
                }
                boxes += Triple(deliveryType, option, box)
                root.addView(box)
            }
        }
        group(R.string.filter_pay_type, repository.payTypes, false)
        group(R.string.filter_delivery_type, repository.deliveryTypes, true)
        root.addView(TextView(root.context).apply { setText(R.string.filter_price) })
        val min = EditText(root.context).apply { id = R.id.product_filter_min_price; setHint(R.string.filter_price_min) }
        val max = EditText(root.context).apply { id = R.id.product_filter_max_price; setHint(R.string.filter_price_max) }
        root.addView(min)
        root.addView(max)
        // Both fields are read again on every change; text that is not a number, including empty
        // text, counts as no bound.
        val priceChanged = { viewModel.setPriceRange(min.text.toString().toDoubleOrNull(), max.text.toString().toDoubleOrNull()) }
        viewModel.selection().observe(viewLifecycleOwner) { selection ->
            boxes.forEach { (delivery, option, box) ->
                box.isChecked = option in (if (delivery) selection.deliveryTypes else selection.payTypes)
            }
            // Rewrites a field only when its parsed value differs, so typed text such as "1.50" is
            // kept because it parses to the stored 1.5.
            if (min.text.toString().toDoubleOrNull() != selection.minPrice) min.setText(selection.minPrice?.toString().orEmpty())
            if (max.text.toString().toDoubleOrNull() != selection.maxPrice) max.setText(selection.maxPrice?.toString().orEmpty())
        }
        min.doAfterTextChanged { priceChanged() }
        max.doAfterTextChanged { priceChanged() }
        return root
    }
}
