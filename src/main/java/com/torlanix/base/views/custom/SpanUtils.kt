/*
 * Appends text with one span over exactly the appended range. Also formats %s placeholders through
 * TextUtils.expandTemplate, so spans in the arguments survive.
 */
package com.torlanix.base.views.custom

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils

fun SpannableStringBuilder.appendWithSpan(text: CharSequence, span: Any): SpannableStringBuilder {
    val start = length
    append(text)
    // EXCLUSIVE_EXCLUSIVE keeps text appended later from joining the span.
    setSpan(span, start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return this
}

/** Formats this string's %s / %1$s placeholders with [args], keeping the args' spans. */
fun String.formatWithSpan(vararg args: CharSequence): CharSequence {
    var next = 0
    // Turns each bare %s into ^1, ^2 and so on in order, and %2$s into ^2. For example, "%s of %s"
    // becomes "^1 of ^2".
    val template = replace(Regex("%(?:(\\d+)\\$)?s")) { "^" + it.groupValues[1].ifEmpty { (++next).toString() } }
    return TextUtils.expandTemplate(template, *args)
}
