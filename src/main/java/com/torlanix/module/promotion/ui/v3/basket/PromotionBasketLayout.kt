/*
 * Keeps the promotion basket as a list of lines and has the server price every edit. Each mutator
 * checks purchase limits and applies its edit to basketItemList, then change posts the whole list
 * to calculate in the activity's lifecycle scope. A successful answer replaces the list with the
 * server's lines and redraws the summary, the rows and the checkout state. A PromotionApiException
 * restores the pre-edit copy and reports the message. setup must be called before any edit,
 * because change launches in that activity.
 */
package com.torlanix.module.promotion.ui.v3.basket

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.torlanix.data.model.promotion.v3.PromotionEngineCalculateResult
import com.torlanix.data.model.promotion.v3.PromotionEngineCalculateSalePage
import com.torlanix.data.model.promotion.v3.PromotionEngineGroup
import com.torlanix.data.model.promotion.v3.PromotionEngineTypeEnum
import com.torlanix.data.model.promotion.v3.RelatedItemGroupEntity
import com.torlanix.module.promotion.R
import com.torlanix.module.promotion.ui.v3.PromoteDetailRepo
import com.torlanix.module.promotion.ui.v3.PromotionApiException
import com.torlanix.module.promotion.ui.v3.salepagelist.wrapper.PromotionSalePageWrapper
import kotlinx.coroutines.launch
import java.math.BigDecimal

/**
 * The promotion's basket bar: every change is priced by the server, whose totals and reached rule
 * it shows; a payable total over the shipment limit disables checkout. A refused change is undone.
 */
class PromotionBasketLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * These are callbacks to the hosting screen. This class calls the loading, error,
     * basket-changed, over-limit and row-button ones, and calls onBasketItemChanged only for edits
     * tied to one sale page.
     */
    interface OnBasketItemClickListener {
        fun onBasketItemChanged(salePageId: Long)
        fun onError(errMsg: String)
        fun onPromotionTypeChanged(type: String)
        fun showLoading()
        fun hideLoading()
        fun onRedirectGroup(redirectGroupTitle: String)
        fun onOverMaxQty(maxQty: Int)
        fun onMinusClick(salePageId: Long, saleProductSkuId: Long, skuProperty: String, price: BigDecimal, imgUrl: String, title: String, maxQty: Int, relatedItemGroupEntity: List<RelatedItemGroupEntity>)
        fun onPlusClick(salePageId: Long, saleProductSkuId: Long, skuProperty: String, price: BigDecimal, imgUrl: String, title: String, maxQty: Int, relatedItemGroupEntity: List<RelatedItemGroupEntity>)
        fun onPromotionListClick()
        fun onBasketChanged()
        fun onDeleteClick(salePageId: Long, saleProductSkuId: Long, relatedItemGroupEntity: List<RelatedItemGroupEntity>, title: String, itemPosition: Int)
        fun onSwipeDelete(salePageId: Long, skuId: Long, relatedItemGroupEntity: List<RelatedItemGroupEntity>, itemPosition: Int, title: String)
        fun onRefreshRequired()
    }

    var promotionEngineType: PromotionEngineTypeEnum? = null
    /**
     * Mirrors the server's last priced lines after each successful change; between an edit and the
     * answer it holds the local edit.
     */
    val basketItemList = mutableListOf<PromotionEngineCalculateSalePage>()
    /**
     * Groups lines by tab id, with a null tab id under the empty key, and is recomputed on each
     * read.
     */
    val groupedBasketItemList get() = basketItemList.groupBy { it.tabId.orEmpty() }
    /**
     * Recomputed on each read; two SKUs of one sale page share one key.
     */
    val basketMap get() = basketItemList.groupBy { it.salePageId }

    private val summary = TextView(context).apply { id = R.id.basket_summary }
    private val items = LinearLayout(context).apply { orientation = VERTICAL; isVisible = false }
    private val login = TextView(context).apply { id = R.id.basket_login; setText(R.string.basket_login_hint) }
    private val checkout = Button(context).apply { id = R.id.basket_checkout; setText(R.string.basket_checkout) }
    private var listener: OnBasketItemClickListener? = null
    /**
     * Gets this view's context, which the repo reduces to the application context for its error
     * messages.
     */
    private val repo = PromoteDetailRepo().apply { setContext(context) }
    private lateinit var activity: FragmentActivity
    private var promotionId = 0
    /**
     * A payable total strictly above this disables checkout: with 3000, a payable of 3000 passes
     * and 3000.5 does not.
     */
    private var shipmentLimit = 0

    init {
        orientation = VERTICAL
        // Tapping the summary folds the row list in or out; the list starts hidden.
        summary.setOnClickListener { items.isVisible = !items.isVisible }
        checkout.setOnClickListener { listener?.onPromotionListClick() }
        listOf(login, summary, items, checkout).forEach { addView(it) }
        // Starts with the empty text and checkout disabled, without any server call.
        render(null)
    }

    /**
     * Stores only the activity, promotion id and shipment limit; the remaining arguments are not
     * kept.
     */
    fun setup(
        activity: FragmentActivity,
        promotionId: Int,
        shipmentLimitRange: Int,
        isShoppingCart: Boolean,
        groups: List<PromotionEngineGroup>,
        isGroupPieceMode: Boolean,
    ) {
        this.activity = activity
        this.promotionId = promotionId
        shipmentLimit = shipmentLimitRange
    }

    fun setOnBasketItemClickListener(listener: OnBasketItemClickListener) {
        this.listener = listener
    }

    fun setBasketLoginVisibility(isShow: Boolean) {
        login.isVisible = isShow
    }

    fun addItem(
        wrapper: PromotionSalePageWrapper,
        saleProductSkuId: Long,
        qty: Int,
        skuProperty: String,
        price: BigDecimal,
        isSkuSelected: Boolean,
        title: String,
        tabId: String,
        limitPerCustomer: Int?,
        stockQty: Int?,
        salePageType: String?,
        relatedItemGroups: List<RelatedItemGroupEntity>?,
        overListener: OnAddItemOverBuyMaxCountListener,
    ) {
        // A wrapper without a sale page, or a quantity of zero or less, is ignored without any
        // callback.
        val salePageId = wrapper.getSalePage()?.salePageId ?: return
        if (qty <= 0) return
        val line = find(salePageId, saleProductSkuId)
        // The per-customer limit wins over stock, which applies only when no limit is given, and
        // neither means no cap. For example, a line of 2 plus 2 with limit 3 gives 4 > 3, so
        // overListener gets 3 and the basket is untouched.
        val max = limitPerCustomer ?: stockQty
        if (max != null && (line?.qty ?: 0) + qty > max) return overListener.onOverBuyMaxCount(max)
        // An existing line for the same SKU grows; otherwise a new line is appended.
        change(salePageId) {
            if (line != null) {
                line.qty += qty
            } else {
                basketItemList.add(
                    PromotionEngineCalculateSalePage(salePageId, saleProductSkuId, qty, skuProperty, price, title, tabId, stockQty, limitPerCustomer, relatedItemGroups),
                )
            }
        }
    }

    /**
     * delta may be negative; an unknown sale page and SKU pair is ignored.
     */
    fun updateItemQty(salePageId: Long, saleProductSkuId: Long, related: List<RelatedItemGroupEntity>, delta: Int) {
        val line = find(salePageId, saleProductSkuId) ?: return
        val max = line.limitPerCustomer ?: line.stockQty
        // A refusal goes to the listener with the cap, and the elvis yields Unit so the early
        // return still type-checks when no listener is set.
        if (max != null && line.qty + delta > max) return listener?.onOverMaxQty(max) ?: Unit
        change(salePageId) {
            line.qty += delta
            // A quantity that reaches zero or below removes the line before pricing.
            if (line.qty <= 0) basketItemList.remove(line)
        }
    }

    fun removeItem(salePageId: Long, saleProductSkuId: Long, related: List<RelatedItemGroupEntity>?, position: Int) {
        // Drops every line with this sale page and SKU, so duplicates are removed together.
        change(salePageId) { basketItemList.removeAll { it.salePageId == salePageId && it.saleProductSkuId == saleProductSkuId } }
    }

    /**
     * Copying first keeps a call that passes basketItemList itself from being emptied by the clear
     * in setShoppingCartItems.
     */
    fun refreshBasketItems(list: List<PromotionEngineCalculateSalePage>) = setShoppingCartItems(ArrayList(list))

    fun setShoppingCartItems(list: ArrayList<PromotionEngineCalculateSalePage>) {
        // Replaces the whole basket and prices it; the null id means no per-page callback follows.
        change(null) {
            basketItemList.clear()
            basketItemList.addAll(list)
        }
    }

    private fun find(salePageId: Long, skuId: Long) =
        basketItemList.firstOrNull { it.salePageId == salePageId && it.saleProductSkuId == skuId }

    private fun change(salePageId: Long?, edit: () -> Unit) {
        // Copies each line before the edit, because edits change qty on the shared line objects
        // and the rollback needs the old values.
        val before = basketItemList.map { it.copy() }
        edit()
        // Loading is shown before the launch and hidden in finally, whatever the outcome.
        listener?.showLoading()
        activity.lifecycleScope.launch {
            try {
                // The whole basket is sent each time, so the server prices all lines together.
                val result = repo.calculate(promotionId, basketItemList)
                // The server's lines replace the local ones, so any quantity or line it adjusts
                // wins over the local edit.
                basketItemList.clear()
                basketItemList.addAll(result.items)
                render(result)
                listener?.onBasketChanged()
                salePageId?.let { listener?.onBasketItemChanged(it) }
            } catch (e: PromotionApiException) {
                // Restores the pre-edit lines and skips render, so the summary keeps the last
                // server totals.
                basketItemList.clear()
                basketItemList.addAll(before)
                listener?.onError(e.message.orEmpty())
            } finally {
                listener?.hideLoading()
            }
        }
    }

    private fun render(result: PromotionEngineCalculateResult?) {
        // Only a server result can be over the limit; with no result checkout stays disabled
        // anyway.
        val overLimit = result != null && result.payable > BigDecimal(shipmentLimit)
        // Each null rule drops its line. For example, a set reachedRule, a null nextRule and no
        // limit breach give two lines: the totals, then the reached rule.
        summary.text = if (result == null || result.items.isEmpty()) {
            context.getString(R.string.basket_empty)
        } else {
            listOfNotNull(
                context.getString(R.string.basket_totals, result.totalQty, result.totalPrice.text(), result.discount.text(), result.payable.text()),
                result.reachedRule?.let { context.getString(R.string.basket_reached, it) },
                result.nextRule?.let { context.getString(R.string.basket_next, it) },
                if (overLimit) context.getString(R.string.basket_over_shipment_limit, shipmentLimit) else null,
            ).joinToString("\n")
        }
        checkout.isEnabled = result != null && result.items.isNotEmpty() && !overLimit
        items.removeAllViews()
        // Rows are rebuilt from scratch from basketItemList, which after a success equals the
        // server's lines.
        basketItemList.forEachIndexed { index, line -> items.addView(row(line, index)) }
    }

    /**
     * Drops trailing zeros without exponent form: 120.50 shows as 120.5 and 1E+2 as 100.
     */
    private fun BigDecimal.text() = stripTrailingZeros().toPlainString()

    private fun row(line: PromotionEngineCalculateSalePage, index: Int) = LinearLayout(context).apply {
        val related = line.relatedItemGroups.orEmpty()
        // With neither a limit nor a stock count, the max passed on is 0; a missing price becomes
        // zero.
        val max = line.limitPerCustomer ?: line.stockQty ?: 0
        val price = line.price ?: BigDecimal.ZERO
        addView(TextView(context).apply { text = "${line.title} ${line.skuProperty.orEmpty()} x${line.qty}  ${price.text()}" })
        addView(Button(context).apply {
            text = "-"
            // The buttons only report the line to the listener, with an empty image URL; nothing
            // here changes the quantity.
            setOnClickListener { listener?.onMinusClick(line.salePageId, line.saleProductSkuId, line.skuProperty.orEmpty(), price, "", line.title.orEmpty(), max, related) }
        })
        addView(Button(context).apply {
            text = "+"
            setOnClickListener { listener?.onPlusClick(line.salePageId, line.saleProductSkuId, line.skuProperty.orEmpty(), price, "", line.title.orEmpty(), max, related) }
        })
        addView(Button(context).apply {
            id = R.id.basket_item_delete
            setText(R.string.basket_delete_item)
            // index is the row's place in basketItemList at render time.
            setOnClickListener { listener?.onDeleteClick(line.salePageId, line.saleProductSkuId, related, line.title.orEmpty(), index) }
        })
    }
}
