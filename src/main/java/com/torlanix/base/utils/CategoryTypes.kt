package com.torlanix.base.utils

import android.content.Context
import android.widget.Toast
import java.io.Serializable

enum class CategoryType { Shop, Main }

/** Filter choices a list is opened with (pay types, delivery types, price range). */
data class SalePageProductFilterArgument(
    val payTypes: List<String> = emptyList(),
    val deliveryTypes: List<String> = emptyList(),
    val minPrice: Double? = null,
    val maxPrice: Double? = null,
) : Serializable

object MsgUtils {
    @JvmStatic
    fun showErrorMsg(context: Context?, errorCode: String) {
        context ?: return
        Toast.makeText(context, errorCode, Toast.LENGTH_LONG).show()
    }
}
