/*
 * Loads an info module's detail from the shop API and turns it into the rows of the detail list.
 * fetchInfoDetail fetches the detail by type name and id, then loads the sale pages it lists and
 * converts them to product cards. The last fetched detail is kept. getShareData and getShareable
 * therefore have data only after a fetch has finished, and getShareable throws before that.
 */
package com.torlanix.module.infomodule.ui.detail

import com.torlanix.base.api.SalePageApiManager
import com.torlanix.base.data.enumator.TargetType
import com.torlanix.category.productcardcomponent.convertSalePageData
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.membercollection.MemberCollectionRepo
import com.torlanix.module.infomodule.ui.detail.wrapper.InfoAlbumDetailDataWrapper
import com.torlanix.module.infomodule.ui.detail.wrapper.InfoArticleDetailDataWrapper
import com.torlanix.module.infomodule.ui.detail.wrapper.InfoCommonDetailItemListWrapper
import com.torlanix.module.infomodule.ui.detail.wrapper.InfoDetailWrapper
import com.torlanix.module.infomodule.ui.detail.wrapper.InfoVideoDetailDataWrapper
import com.torlanix.share.ShareableV2
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * The constant's name is sent as the type path segment of the API request.
 */
internal enum class InfoDetailViewHolderType { Area, Article, Video, Album }

/** An info module's detail; an area carries only the products of the infos it groups. */
internal class InfoModuleDetail(
    val id: Int,
    val type: String,
    val title: String,
    val html: String?,
    val images: List<String>?,
    val videoUrl: String?,
    val salePageIds: List<Long>?,
)

internal interface InfoModuleApi {
    @GET("api/shops/{shopId}/infomodules/{type}/{id}")
    suspend fun getInfoDetail(@Path("shopId") shopId: Int, @Path("type") type: String, @Path("id") id: Int): InfoModuleDetail
}

internal class InfoModuleDetailRepo {
    /**
     * Each fetchInfoDetail overwrites this field, and the share getters read it.
     */
    private var detail: InfoModuleDetail? = null

    /** The detail's own item (article, album or video) first, then its visible products. */
    suspend fun fetchInfoDetail(id: Int, type: InfoDetailViewHolderType): List<InfoDetailWrapper> {
        // A new Retrofit client is built on every call, with Gson mapping the JSON response to
        // InfoModuleDetail.
        val detail = Retrofit.Builder().baseUrl(NyConfigV2.apiBaseUrl)
            .addConverterFactory(GsonConverterFactory.create()).build()
            .create(InfoModuleApi::class.java)
            .getInfoDetail(NyConfigV2.shopId, type.name, id)
        this.detail = detail
        val ids = detail.salePageIds.orEmpty()
        // The sale-page request is skipped when there are no ids. Otherwise the ids are sent as
        // one comma-joined string, so [12, 34] becomes "12,34". A null data field yields no
        // products.
        val products = if (ids.isEmpty()) emptyList() else SalePageApiManager
            .getSalePageListByIds(NyConfigV2.shopId, ids.joinToString(","), true, false)
            .data.orEmpty().map(::convertSalePageData)
        val head = when (type) {
            InfoDetailViewHolderType.Article -> InfoArticleDetailDataWrapper(detail.title, detail.html.orEmpty())
            InfoDetailViewHolderType.Album -> InfoAlbumDetailDataWrapper(detail.title, ArrayList(detail.images.orEmpty()))
            InfoDetailViewHolderType.Video -> InfoVideoDetailDataWrapper(detail.title, detail.videoUrl.orEmpty())
            // An area has no head row, so its list holds only products.
            InfoDetailViewHolderType.Area -> null
        }
        // Each index counts products only, from 0, not rows. For an article with two products the
        // rows are the article, then product 0 and product 1, and the grid holders look up card
        // data by that index.
        return listOfNotNull(head) + products.mapIndexed { index, product -> InfoCommonDetailItemListWrapper(product, index) }
    }

    /** The sale page ids in the member's collection; their cards show as favourites. */
    suspend fun fetchCollectedIds(): List<String> = MemberCollectionRepo().getCollectionSalePageIds()

    fun getShareData(): InfoModuleDetail? = detail

    /**
     * This throws IllegalStateException before a successful fetch. TargetType.valueOf throws
     * IllegalArgumentException when the stored type names no TargetType constant.
     */
    fun getShareable(): ShareableV2.InfoModuleShareable = checkNotNull(detail).let {
        ShareableV2.InfoModuleShareable(TargetType.valueOf(it.type), it.id, it.title)
    }
}
