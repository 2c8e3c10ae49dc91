/*
 * A base for bottom sheet dialogs. Subclasses supply the content view. They may also set layout
 * params before the dialog starts; onStart then applies that height to the sheet container and
 * opens it fully expanded. Without params, the sheet keeps its default height and state.
 */
package com.torlanix.base.views.custom

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** A bottom sheet whose content comes from [onCreateContentView], laid out by [setSheetLayoutParams]. */
abstract class NyBottomSheetDialogFragment : BottomSheetDialogFragment() {

    private var sheetLayoutParams: FrameLayout.LayoutParams? = null

    abstract fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View

    fun setSheetLayoutParams(layoutParams: FrameLayout.LayoutParams) {
        sheetLayoutParams = layoutParams
    }

    /**
     * This is final, so subclasses must build their content in onCreateContentView.
     */
    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        onCreateContentView(inflater, container, savedInstanceState)

    override fun onStart() {
        super.onStart()
        // Finds the Material bottom sheet container inside the dialog. With no dialog or no
        // container, nothing is changed.
        val sheet = dialog?.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet) ?: return
        sheetLayoutParams?.let { params ->
            sheet.layoutParams = sheet.layoutParams.apply { height = params.height }
            BottomSheetBehavior.from(sheet).state = BottomSheetBehavior.STATE_EXPANDED
        }
    }
}
