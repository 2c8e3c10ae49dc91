/*
 * Stacks a numeric EditText, capped at a length from resources, above a hidden error TextView. It
 * gives the host the field's text, focus, change events and a shake animation. The error state
 * lives only in the second view: showError reveals it with a message, and clearError empties and
 * hides it. Nothing here moves focus on its own; callers react through setOnValueChange.
 */
package com.torlanix.base.views.custom

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.torlanix.module.base.R

/** A code field of [R.integer.verify_code_length] characters, with an error line under it. */
class AutoAdvanceInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    private val input = EditText(context).apply {
        inputType = InputType.TYPE_CLASS_NUMBER
        // The filter cuts typed or pasted input at the limit. For example, with a limit of 6,
        // pasting 1234567 keeps 123456.
        filters = arrayOf(InputFilter.LengthFilter(resources.getInteger(R.integer.verify_code_length)))
    }
    private val error = TextView(context).apply {
        setTextColor(context.getColor(R.color.cms_color_error))
        visibility = View.GONE
    }

    init {
        orientation = VERTICAL
        addView(input)
        addView(error)
    }

    fun focusInput() {
        input.requestFocus()
    }

    fun getInputView(): View = input

    fun getText(): String = input.text.toString()

    fun setText(text: String) = input.setText(text)

    fun setOnValueChange(onChange: (String) -> Unit) {
        // Each call adds another watcher, and earlier watchers stay attached.
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            // Fires after every edit, including setText, so a callback added earlier also sees
            // values set in code.
            override fun afterTextChanged(s: Editable?) = onChange(s.toString())
        })
    }

    fun shake(listener: Animator.AnimatorListener) {
        // Moves the field 20 px right, then 20 px left, then 10 px right, and back to rest over
        // 300 ms. The offsets are in pixels, not dp.
        ObjectAnimator.ofFloat(input, View.TRANSLATION_X, 0f, 20f, -20f, 10f, 0f).apply {
            duration = 300
            addListener(listener)
            start()
        }
    }

    fun showError(message: String) {
        error.text = message
        error.visibility = View.VISIBLE
    }

    fun clearError() {
        error.text = ""
        error.visibility = View.GONE
    }
}
