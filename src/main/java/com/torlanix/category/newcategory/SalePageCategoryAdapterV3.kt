/*
 * Flattens several data sources into one list of rows. rebuild walks the header, block A, the
 * products, block C and block B, and stores one Row per adapter position with its view type.
 * Product rows and block B rows also record their index in their own list. Every setter that
 * changes data calls rebuild, which refreshes the whole list; setViewOption only refreshes.
 * Binding dispatches on the class of the created view: product cards, vertical lists for A and C,
 * and plain text for the rest.
 */
package com.torlanix.category.newcategory

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.R
import com.torlanix.category.SalePageListRecommendProductAWrapper
import com.torlanix.category.SalePageListRecommendProductBWrapper
import com.torlanix.category.SalePageListRecommendProductCWrapper
import com.torlanix.core.model.productcard.ProductCardEntity
import com.torlanix.data.model.layout.LayoutTemplateData
import com.torlanix.productcard.OnProductCardClickListener
import com.torlanix.productcard.data.ProductCardSalePageInfo
import com.torlanix.productcard.data.ProductCardViewOption
import com.torlanix.productcard.repo.ProductCardDataSource
import com.torlanix.productcard.video.ProductCardVideoActivationManager
import com.torlanix.productcard.view.ProductCardGridView
import com.torlanix.productcard.viewmodel.ProductCardViewModel

interface OnSalePageCategoryProductCardClick {
    fun onProductClick(info: ProductCardSalePageInfo, index: Int)
    fun onProductReelsClick(info: ProductCardSalePageInfo, index: Int)
}

fun interface OnRecommendProductClickListener {
    fun onProductClick(productCardViewInfo: ProductCardSalePageInfo)
}

/**
 * A category list: the header, recommend block A, the product cards (laid out by the view type),
 * recommend block C after them and the pages of recommend block B at the end. The cards share the
 * owner's default [ProductCardViewModel], and each card observes its index among the products.
 */
open class SalePageCategoryAdapterV3(
    private val storeOwner: ViewModelStoreOwner,
    private val lifecycleOwner: LifecycleOwner,
    private val clickListener: OnSalePageCategoryProductCardClick,
    private var showRecommend: Boolean,
    private val videoActivationManager: ProductCardVideoActivationManager,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * id is what getItemViewType returns and what onCreateViewHolder matches on, so the ids must
     * stay distinct.
     */
    enum class ViewType(val id: Int) {
        HEADER(1), RECOMMEND_A(2), RECOMMEND_B_HEADER(3), RECOMMEND_B_FOOTER(4), RECOMMEND_B_LOADING(5),
        RECOMMEND_C(6), NORMAL_PRODUCT_TITLE(7), RECOMMEND_B(8), LARGE(9), GRID(10), LIST(11),
    }

    private var header: LayoutTemplateData? = null
    private var recommendA: List<ProductCardEntity> = emptyList()
    private var recommendB: List<ProductCardEntity> = emptyList()
    private var recommendC: List<ProductCardEntity> = emptyList()
    /**
     * Protected so that subclasses can read it. A direct change also needs rebuild() before the
     * rows reflect it.
     */
    protected val products = mutableListOf<ProductCardEntity>()
    protected var currentType = ViewType.GRID
    private var viewOption: ProductCardViewOption? = null
    private var onHeaderClick: ((LayoutTemplateData) -> Unit)? = null
    private var onRecommendClick: OnRecommendProductClickListener? = null

    /**
     * index points into products or recommendB; every other row keeps 0.
     */
    private class Row(val type: ViewType, val index: Int = 0)

    /**
     * Replaced whole on every change; adapter position p maps to rows[p].
     */
    private var rows: List<Row> = emptyList()

    protected fun rebuild() {
        val list = mutableListOf<Row>()
        /**
         * Example: a header, two A items, three products, no C and two B items give eight rows.
         * They are HEADER, RECOMMEND_A, three product rows with index 0 to 2, RECOMMEND_B_HEADER,
         * and RECOMMEND_B rows 0 and 1.
         */
        if (header != null) list += Row(ViewType.HEADER)
        /**
         * Blocks A and C each take a single row however many products they hold. With
         * showRecommend false all three blocks are hidden, but their data is kept.
         */
        if (showRecommend && recommendA.isNotEmpty()) list += Row(ViewType.RECOMMEND_A)
        products.indices.forEach { list += Row(currentType, it) }
        if (showRecommend && recommendC.isNotEmpty()) list += Row(ViewType.RECOMMEND_C)
        if (showRecommend && recommendB.isNotEmpty()) {
            list += Row(ViewType.RECOMMEND_B_HEADER)
            recommendB.indices.forEach { list += Row(ViewType.RECOMMEND_B, it) }
        }
        rows = list
        /**
         * A full refresh: no item animations, and every visible row is rebound.
         */
        notifyDataSetChanged()
    }

    fun setHeader(data: LayoutTemplateData, categoryId: Int) {
        header = data
        rebuild()
    }

    fun setOnHeaderClickListener(listener: (LayoutTemplateData) -> Unit) {
        onHeaderClick = listener
    }

    fun setOnRecommendProductClickListener(listener: OnRecommendProductClickListener) {
        onRecommendClick = listener
    }

    fun setShowRecommend(show: Boolean) {
        showRecommend = show
        rebuild()
    }

    fun initRecommendProducts(a: SalePageListRecommendProductAWrapper?, c: SalePageListRecommendProductCWrapper?) {
        recommendA = a?.data?.products.orEmpty()
        recommendC = c?.data?.products.orEmpty()
        rebuild()
    }

    fun setRecommendProductsA(wrapper: SalePageListRecommendProductAWrapper) {
        recommendA = wrapper.data.products
        rebuild()
    }

    fun setRecommendProductsB(wrapper: SalePageListRecommendProductBWrapper) {
        // An append adds to the pages already held; otherwise the block starts over. Example: 4
        // held plus an appended page of 4 gives 8 B rows.
        recommendB = if (wrapper.isAppend) recommendB + wrapper.data.products else wrapper.data.products
        rebuild()
    }

    fun setRecommendProductsC(wrapper: SalePageListRecommendProductCWrapper) {
        recommendC = wrapper.data.products
        rebuild()
    }

    /**
     * No rebuild is needed; the refresh rebinds the cards, which read viewOption again for the
     * cart button.
     */
    fun setViewOption(option: ProductCardViewOption) {
        viewOption = option
        notifyDataSetChanged()
    }

    fun setViewType(type: ViewType) {
        currentType = type
        rebuild()
    }

    /**
     * Products only accumulate; clear() is the only way to drop them.
     */
    fun addProducts(list: List<ProductCardEntity>) {
        products += list
        rebuild()
    }

    /** The list's total, of which [products] are loaded so far. */
    var totalCount = 0
        private set

    fun setTotalCount(count: Int) {
        totalCount = count
    }

    /**
     * Keeps blocks A and C and showRecommend; only the header, products and block B are dropped.
     */
    fun clear() {
        header = null
        products.clear()
        recommendB = emptyList()
        rebuild()
    }

    override fun getItemCount() = rows.size

    /**
     * Returns the enum's id, not its ordinal.
     */
    override fun getItemViewType(position: Int) = rows[position].type.id

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = when (viewType) {
            // A card is registered with the video manager once per created holder, not on every
            // bind.
            ViewType.LARGE.id, ViewType.GRID.id, ViewType.LIST.id ->
                ProductCardGridView(parent.context).also { videoActivationManager.registerVideoCard(it) }
            // A and C rows share one container type, which is refilled on every bind.
            ViewType.RECOMMEND_A.id, ViewType.RECOMMEND_C.id -> LinearLayout(parent.context).apply { orientation = LinearLayout.VERTICAL }
            else -> TextView(parent.context)
        }
        // Full width with height from content, so the cards and lists size themselves.
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // A bare holder, because binding works from holder.itemView alone.
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        // Dispatch goes by the created view's class, not by row.type, so each branch must match
        // what onCreateViewHolder makes for that type.
        when (val view = holder.itemView) {
            is ProductCardGridView -> {
                // Only an explicit false hides the cart button; with no view option set the button
                // shows.
                view.addShoppingCartButton.visibility = if (viewOption?.showAddToCartButton == false) View.GONE else View.VISIBLE
                // A new listener on each bind captures this row's index, so clicks report the
                // product's position in products, not the adapter position.
                view.setItemViewClickListener(object : OnProductCardClickListener {
                    override fun onCardClick(info: ProductCardSalePageInfo) = clickListener.onProductClick(info, row.index)

                    override fun onReelsMediaClick(info: ProductCardSalePageInfo) = clickListener.onProductReelsClick(info, row.index)
                })
                // With a header and block A above, adapter position 2 observes product index 0.
                view.startObserve(storeOwner, lifecycleOwner, row.index)
            }
            is LinearLayout -> {
                // Cleared first, because a recycled container still holds the views of an earlier
                // bind.
                view.removeAllViews()
                val title = if (row.type == ViewType.RECOMMEND_A) R.string.category_recommend_a else R.string.category_recommend_c
                view.addView(TextView(view.context).apply { setText(title) })
                val list = if (row.type == ViewType.RECOMMEND_A) recommendA else recommendC
                list.forEach { view.addView(recommendView(view, it)) }
            }
            is TextView -> when (row.type) {
                ViewType.HEADER -> {
                    view.text = header?.title
                    view.setOnClickListener { header?.let { onHeaderClick?.invoke(it) } }
                }
                // row.index points into recommendB. Any other text row, such as the B header,
                // falls to the else branch and shows the block B title.
                ViewType.RECOMMEND_B -> bindRecommend(view, recommendB[row.index])
                else -> view.setText(R.string.category_recommend_b)
            }
        }
    }

    private fun recommendView(parent: ViewGroup, product: ProductCardEntity) =
        TextView(parent.context).also { bindRecommend(it, product) }

    private fun bindRecommend(view: TextView, product: ProductCardEntity) {
        view.text = product.title
        view.setOnClickListener { onRecommendProductClick(product) }
    }

    /**
     * Open so that subclasses can handle recommendation clicks differently. The default builds
     * card info and calls the listener, if one is set.
     */
    protected open fun onRecommendProductClick(product: ProductCardEntity) {
        onRecommendClick?.onProductClick(infoOf(product))
    }

    /**
     * Builds a one-off data source that holds only this product and takes its first entry. The !!
     * throws if the data source yields no entry for it.
     */
    private fun infoOf(product: ProductCardEntity): ProductCardSalePageInfo =
        ProductCardDataSource().apply { setProducts(listOf(product), emptyList()) }[0]!!
}
