/*
 * Marks a text view as sold out by setting the sold-out string and white text.
 */
package com.torlanix.base.utils

import android.graphics.Color
import android.widget.TextView
import com.torlanix.R

object SoldOutTextUtil {
    fun setSoldOutText(textView: TextView) {
        textView.setText(R.string.product_sold_out)
        textView.setTextColor(Color.WHITE)
    }
}
