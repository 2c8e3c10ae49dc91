/*
 * Shows a member tier event as an alert with the given icon and title and the event's message,
 * plus one button labelled with the event's button text, or the ok string when that text is empty.
 */
package com.torlanix.membertierevent

import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.torlanix.R
import com.torlanix.data.model.membertierevent.MemberTierEvent

object MemberTierEventDialog {
    fun show(
        event: MemberTierEvent,
        title: String,
        listType: String,
        @DrawableRes defaultImage: Int,
        activity: FragmentActivity,
        onButton: () -> Unit,
        onClose: () -> Unit,
    ) {
        // Pressing the button runs onButton and then dismisses the dialog, which also runs
        // onClose.
        AlertDialog.Builder(activity)
            .setIcon(defaultImage)
            .setTitle(title)
            .setMessage(event.content.message)
            .setPositiveButton(event.content.buttonText.ifEmpty { activity.getString(R.string.ok) }) { _, _ -> onButton() }
            .setOnDismissListener { onClose() }
            .show()
    }
}
