/*
 * Provides the promotion detail's header views. PromotionDetailInfoView stacks a loading text
 * above its content children: hideDetail and showDetail toggle the content, and setRules records
 * whether the register link belongs. Its countdown is recomputed only when updateCountdown is
 * called and fires its end callback once. The gift view lists gifts with their quantities, and the
 * extra-purchase view is a fixed clickable text.
 */
package com.torlanix.module.promotion.ui.v3.detail

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.torlanix.base.utils.ImageLoader
import com.torlanix.data.model.promotion.v3.PromotionEngineDetailData
import com.torlanix.module.promotion.R

data class PromotionDetailGiftItem(val title: String, val qty: Int)

/** The promotion's head: image, title, top block, member level, countdown, rules and links. */
class PromotionDetailInfoView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val image = ImageView(context)
    private val title = TextView(context).apply { id = R.id.promotion_detail_title }
    private val topBlock = TextView(context)
    private val memberLevel = TextView(context)
    private val countdown = TextView(context).apply { id = R.id.promotion_detail_countdown }
    private val rules = TextView(context).apply { id = R.id.promotion_detail_rules }
    private val register = TextView(context).apply { id = R.id.promotion_detail_register; setText(R.string.promotion_register_link) }
    private val detailLink = TextView(context).apply { id = R.id.promotion_detail_link; setText(R.string.promotion_detail_link) }
    private val loading = TextView(context).apply { setText(R.string.promotion_loading) }
    /**
     * Epoch milliseconds; 0 from missing data counts as already ended.
     */
    private var endTime = 0L
    private var onEnd: (() -> Unit)? = null

    init {
        orientation = VERTICAL
        listOf(loading, image, title, topBlock, memberLevel, countdown, rules, register, detailLink).forEach { addView(it) }
        // Only the loading text, child 0, is left as it is.
        hideDetail()
    }

    fun showLoading() {
        loading.isVisible = true
    }

    /**
     * The register link comes back only when its tag is true, as left by setRules; every other
     * content child is shown even if it is empty.
     */
    fun showDetail() {
        loading.isVisible = false
        (1 until childCount).forEach { getChildAt(it).isVisible = it != indexOfChild(register) || register.tag == true }
    }

    fun hideDetail() {
        (1 until childCount).forEach { getChildAt(it).visibility = View.GONE }
    }

    /**
     * Leaves the image and register link as they are, and drops a pending end callback so an old
     * countdown cannot fire it.
     */
    fun reset() {
        listOf(title, topBlock, memberLevel, countdown, rules).forEach { it.text = "" }
        onEnd = null
    }

    fun setTitle(text: String) {
        title.text = text
    }

    fun setImage(url: String) {
        if (url.isNotEmpty()) ImageLoader.getInstance(context).loadImage(url, image)
    }

    fun setTopBlock(text: String) {
        topBlock.text = text
    }

    fun setMemberLevelText(text: String) {
        memberLevel.text = text
    }

    fun setOnClickDetailListener(listener: () -> Unit) {
        detailLink.setOnClickListener { listener() }
    }

    /** Each rule on its own line, bulleted when asked; the register link only when [showRegisterMsg]. */
    fun setRules(list: List<String>, bulletedText: Boolean, showRegisterMsg: Boolean, onRegisterClick: () -> Unit) {
        rules.text = list.joinToString("\n") { if (bulletedText) "• $it" else it }
        // The tag lets showDetail restore this choice after hideDetail.
        register.tag = showRegisterMsg
        register.isVisible = showRegisterMsg
        register.setOnClickListener { onRegisterClick() }
    }

    /**
     * Null data sets endTime to 0, so the view shows the ended text and calls onEnd at once.
     */
    fun setCountdown(data: PromotionEngineDetailData?, onEnd: () -> Unit) {
        endTime = data?.endTime ?: 0L
        this.onEnd = onEnd
        updateCountdown()
    }

    /** Shows the time left until the end; at the end calls the end callback once. */
    fun updateCountdown() {
        // Whole seconds left; integer division drops the fraction.
        val left = (endTime - System.currentTimeMillis()) / 1000
        if (left <= 0) {
            countdown.setText(R.string.strings_promotion_discount_is_end)
            // Clearing onEnd after the call keeps repeated ticks past the end from firing it
            // again.
            onEnd?.invoke()
            onEnd = null
            return
        }
        // For example, 90061 seconds left give 1 day, 1 hour, 1 minute and 1 second.
        countdown.text = context.getString(
            R.string.promotion_countdown, left / 86400, left / 3600 % 24, left / 60 % 60, left % 60,
        )
    }
}

class PromotionDetailGiftInfoView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    fun setData(detail: PromotionEngineDetailData, data: List<PromotionDetailGiftItem>) {
        // Each gift is shown as title xqty, comma-separated; the detail argument is not read.
        text = context.getString(R.string.promotion_gifts, data.joinToString { "${it.title} x${it.qty}" })
    }
}

class PromotionDetailExtraPurchaseView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    init {
        setText(R.string.promotion_extra_purchase)
    }

    fun setOnClickViewListener(listener: () -> Unit) {
        setOnClickListener { listener() }
    }
}
