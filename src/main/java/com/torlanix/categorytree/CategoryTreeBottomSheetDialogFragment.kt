/*
 * Builds a single-choice dialog from an "all" row (id 0) followed by the activity-scoped view
 * model's categories, so those must be set before it opens. A pick is saved to that shared view
 * model, passed to the listener, and then the dialog is dismissed.
 */
package com.torlanix.categorytree

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import com.torlanix.R
import com.torlanix.categorytree.multilayer.CategoryTreeItem

/** Lists "all" and the activity's categories, the selected one checked; a pick goes to the listener. */
class CategoryTreeBottomSheetDialogFragment : DialogFragment() {

    private val viewModel by activityViewModels<CategoryTreeBottomSheetViewModel>()
    private var listener: ((CategoryTreeItem) -> Unit)? = null

    fun setOnCategorySelectedListener(listener: (CategoryTreeItem) -> Unit) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val items = listOf(CategoryTreeItem(0, getString(R.string.category_tree_all))) +
            viewModel.categories.map { CategoryTreeItem(it.categoryId, it.name) }
        // Without arguments the id is null, nothing matches and -1 checks no row; a missing key
        // reads 0 and checks "all".
        val selected = items.indexOfFirst { it.getCategoryId() == arguments?.getInt("key.category.tree.selected.id") }
        return AlertDialog.Builder(requireContext())
            .setSingleChoiceItems(items.map { it.name }.toTypedArray(), selected) { dialog, which ->
                viewModel.selected = items[which]
                listener?.invoke(items[which])
                dialog.dismiss()
            }
            .create()
    }
}
