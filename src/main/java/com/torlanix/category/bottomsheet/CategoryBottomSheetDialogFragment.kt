/*
 * Builds a flat vertical list of TextViews from the category tree in the arguments. It walks the
 * tree depth first, indents each level by two spaces, and marks the category whose id matches the
 * selected id with a trailing asterisk. Tapping a row calls the listener with that item, then
 * dismisses the sheet. The listener is kept only in a field, so it must be set on each instance
 * that is shown.
 */
package com.torlanix.category.bottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.BundleCompat
import com.torlanix.base.views.custom.NyBottomSheetDialogFragment
import com.torlanix.categorytree.multilayer.CategoryTreeItem

/** The shop's category tree from the arguments; picking a category tells the listener and closes. */
class CategoryBottomSheetDialogFragment : NyBottomSheetDialogFragment() {
    private var listener: ((CategoryTreeItem) -> Unit)? = null

    fun setOnCategorySelectedListener(listener: (CategoryTreeItem) -> Unit) {
        this.listener = listener
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        // getInt returns 0 when the key is missing.
        val selectedId = args.getInt("key.category.tree.selected.id")
        val tree = BundleCompat.getParcelable(args, "key.category.tree", CategoryTreeItem::class.java)
        val list = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        fun add(item: CategoryTreeItem, depth: Int) {
            list.addView(TextView(inflater.context).apply {
                // Example: a child of a top-level category with the selected id reads "  Shoes *".
                text = "  ".repeat(depth) + item.name + if (item.getCategoryId() == selectedId) " *" else ""
                setOnClickListener {
                    listener?.invoke(item)
                    dismiss()
                }
            })
            item.children.forEach { add(it, depth + 1) }
        }
        // The root item itself is not listed; its children start at depth 0. A missing tree gives
        // an empty sheet.
        tree?.children?.forEach { add(it, 0) }
        return list
    }
}
