package com.torlanix.search

import android.content.Context
import com.torlanix.R
import com.torlanix.ads.google.NyGoogleAdManagerPrefs
import com.torlanix.base.api.ProductListApiService
import com.torlanix.base.api.ProductListResponse
import com.torlanix.base.utils.SalePageProductFilterArgument
import com.torlanix.core.model.category.SearchOrderByEnum
import com.torlanix.core.model.thirdpartyrecommend.RecommendProductWrapper
import com.torlanix.core.shared.preferences.AppSettingPrefs
import com.torlanix.membercollection.MemberCollectionRepo
import com.torlanix.productcard.repo.DefaultProductCardDataSource

/** Where a product page was opened from: the search of [keyword]. */
fun searchSourceOf(keyword: String?): String = "search:" + keyword.orEmpty()

/** Products recommended for a search with [count] items. */
open class SearchRecommendRepo(private val context: Context, private val count: Int) {
    suspend fun load(keyword: String): RecommendProductWrapper {
        val params = ProductListApiService.params(0, count, null, null) + ("keyword" to keyword)
        val products = ProductListApiService.get().getRecommend(params).salePages
        return RecommendProductWrapper(products, context.getString(R.string.search_recommend_title), "", keyword)
    }
}

/** The recommendations of the search page. */
class SearchPageRecommendARepo(context: Context) : SearchRecommendRepo(context, 8)

/** The recommendations under a search's results. */
class SearchResultPageRecommendARepo(context: Context) : SearchRecommendRepo(context, 4)

/** Searches the shop's products by keyword; the member's favourites go into [dataSource] for the cards. */
class SearchRepo(
    private val dataSource: DefaultProductCardDataSource,
    private val searchPageRecommendRepo: SearchPageRecommendARepo,
    private val resultPageRecommendRepo: SearchResultPageRecommendARepo,
    private val appSettingPrefs: AppSettingPrefs,
    private val adManagerPrefs: NyGoogleAdManagerPrefs,
) {
    suspend fun search(
        keyword: String,
        filter: SalePageProductFilterArgument,
        orderBy: SearchOrderByEnum,
        start: Int,
        count: Int,
    ): ProductListResponse {
        dataSource.favoriteIds = runCatching { MemberCollectionRepo().getCollectionSalePageIds() }.getOrDefault(emptyList())
        val params = ProductListApiService.params(start, count, orderBy.orderType.ifEmpty { null }, filter)
        return ProductListApiService.get().search(keyword, params)
    }

    suspend fun hotKeywords(): List<String> =
        ProductListApiService.get().getHotKeywords().getAsJsonArray("keywords").map { it.asString }

    /** The result page's recommendations; the search page's when it has none. */
    suspend fun recommend(keyword: String): RecommendProductWrapper =
        resultPageRecommendRepo.load(keyword).takeIf { it.products.isNotEmpty() } ?: searchPageRecommendRepo.load(keyword)
}
