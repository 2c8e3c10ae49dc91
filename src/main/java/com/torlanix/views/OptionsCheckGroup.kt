/*
 * Holds four check boxes but shows either the single all-channels box or the three split boxes, as
 * chosen in setup. getOptionsStatus reads only the set chosen last, so until setup runs with split
 * on, all three flags come from the all box.
 */
package com.torlanix.views

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckBox
import android.widget.LinearLayout
import com.torlanix.R

/** The marketing opt-in check boxes: one for all channels, or email / SMS / push when split. */
class OptionsCheckGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    enum class Mode { Notify }

    data class OptionsStatus(val isEmailOptIn: Boolean, val isSmsOptIn: Boolean, val isPushOptIn: Boolean)

    private val all = CheckBox(context).apply { id = R.id.option_all; setText(R.string.option_notify_all) }
    private val email = CheckBox(context).apply { id = R.id.option_email; setText(R.string.option_notify_email) }
    private val sms = CheckBox(context).apply { id = R.id.option_sms; setText(R.string.option_notify_sms) }
    private val push = CheckBox(context).apply { id = R.id.option_push; setText(R.string.option_notify_push) }
    private var isSplit = false

    init {
        orientation = VERTICAL
    }

    fun setup(mode: Mode, isOptInSplit: Boolean) {
        isSplit = isOptInSplit
        removeAllViews()
        // Running setup again swaps the shown boxes but keeps each box's checked state.
        if (isOptInSplit) listOf(email, sms, push).forEach { addView(it) } else addView(all)
    }

    fun setAllChecked(checked: Boolean) {
        // All four boxes are set, the hidden ones too, so a later mode switch keeps them in
        // agreement.
        listOf(all, email, sms, push).forEach { it.isChecked = checked }
    }

    fun getOptionsStatus(): OptionsStatus =
        if (isSplit) OptionsStatus(email.isChecked, sms.isChecked, push.isChecked)
        else OptionsStatus(all.isChecked, all.isChecked, all.isChecked)
}
