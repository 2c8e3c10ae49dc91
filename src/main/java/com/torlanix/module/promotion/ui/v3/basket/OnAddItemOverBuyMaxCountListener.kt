/*
 * The basket calls this when an addition would go past a line's cap, passing that cap.
 */
package com.torlanix.module.promotion.ui.v3.basket

interface OnAddItemOverBuyMaxCountListener {
    fun onOverBuyMaxCount(maxCount: Int)
}
