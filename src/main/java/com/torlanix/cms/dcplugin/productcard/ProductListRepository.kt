/*
 * Maps CMS plugin settings into view-model space and title objects and loads product cards for CMS
 * product lists. When their input is null, the converters fall back to objects built with default
 * values. The title builders copy the given space settings into a new object. The suspend loaders
 * use NyConfigV2.shopId and call SalePageApiManager by ids or a GraphQL query by shop category.
 * Each returned sale page becomes a ProductCardEntity in response order, and missing or empty
 * results give an empty list.
 */
package com.torlanix.cms.dcplugin.productcard

import com.torlanix.base.api.GraphQLApiClient
import com.torlanix.base.api.SalePageApiManager
import com.torlanix.category.productcardcomponent.convertSalePage
import com.torlanix.category.productcardcomponent.convertSalePageData
import com.torlanix.cms.dcplugin.model.CmsSpaceInfo
import com.torlanix.cms.dcplugin.model.CmsTitleInfo
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.model.productcard.ProductCardEntity
import com.torlanix.core.model.thirdpartyrecommend.RecommendProductWrapper
import com.torlanix.data.bffmodel.shopcategory.SalePage
import com.torlanix.data.model.cms.model.data.CmsSpaceInfo as VmCmsSpaceInfo
import com.torlanix.data.model.cms.model.data.CmsTitle
import com.torlanix.data.model.cms.model.data.CmsTitleTextStyle
import com.torlanix.data.model.salepage.SalePageListResponse
import com.torlanix.graphql.api.Android_getSalePageByDCPluginQuery
import com.torlanix.membercollection.MemberCollectionRepo
import com.torlanix.retrofit.graphql.requireData

class ProductListRepository {
    /**
     * A null spaceInfo gives a VmCmsSpaceInfo built from its defaults; otherwise every field,
     * including backgroundImageUrl, is copied across.
     */
    fun toCmsSpaceInfo(spaceInfo: CmsSpaceInfo?): VmCmsSpaceInfo {
        return spaceInfo?.let { sourceInfo ->
            VmCmsSpaceInfo(
                sourceInfo.spacingSetting,
                sourceInfo.backgroundColor,
                sourceInfo.backgroundImageUrl,
                paddingTop = sourceInfo.paddingTop,
                paddingBottom = sourceInfo.paddingBottom,
                paddingRight = sourceInfo.paddingRight,
                paddingLeft = sourceInfo.paddingLeft,
            )
        } ?: VmCmsSpaceInfo()
    }

    fun toCmsTitle(title: CmsTitleInfo?, spaceInfo: VmCmsSpaceInfo): CmsTitle {
        // The space settings are copied without backgroundImageUrl, so the title's space info
        // keeps that field's default. A null isTurnOn counts as off, and a null title gives an
        // empty built CmsTitle.
        return title?.let { sourceInfo ->
            val cmsSpaceInfo = VmCmsSpaceInfo(
                spacingSetting = spaceInfo.spacingSetting,
                backgroundColor = spaceInfo.backgroundColor,
                paddingTop = spaceInfo.paddingTop,
                paddingBottom = spaceInfo.paddingBottom,
                paddingRight = spaceInfo.paddingRight,
                paddingLeft = spaceInfo.paddingLeft,
            )
            CmsTitle.Builder()
                .title(sourceInfo.title)
                .isTurnOn(sourceInfo.isTurnOn == true)
                .textStyle(
                    CmsTitleTextStyle(
                        sourceInfo.textStyle.textColor,
                        sourceInfo.textStyle.textAlign,
                        sourceInfo.textStyle.fontSize,
                    ),
                )
                .cmsSpaceInfo(cmsSpaceInfo)
                .build()
        } ?: CmsTitle.Builder().build()
    }

    /**
     * A call with only title and spaceInfo resolves to the overload above, because Kotlin prefers
     * the candidate that leaves no defaults unfilled. This overload also sets isHide, which is
     * true only when the products list is empty and isLoading is false. For example, no products
     * with isLoading false hides the title, while the default isLoading true always leaves it
     * shown.
     */
    fun toCmsTitle(
        title: CmsTitleInfo?,
        spaceInfo: VmCmsSpaceInfo,
        data: RecommendProductWrapper = RecommendProductWrapper(),
        isLoading: Boolean = true,
    ): CmsTitle {
        return title?.let { sourceInfo ->
            val cmsSpaceInfo = VmCmsSpaceInfo(
                spacingSetting = spaceInfo.spacingSetting,
                backgroundColor = spaceInfo.backgroundColor,
                paddingTop = spaceInfo.paddingTop,
                paddingBottom = spaceInfo.paddingBottom,
                paddingRight = spaceInfo.paddingRight,
                paddingLeft = spaceInfo.paddingLeft,
            )
            CmsTitle.Builder()
                .title(sourceInfo.title)
                .isHide(data.products.isEmpty() && !isLoading)
                .isTurnOn(sourceInfo.isTurnOn == true)
                .textStyle(
                    CmsTitleTextStyle(
                        sourceInfo.textStyle.textColor,
                        sourceInfo.textStyle.textAlign,
                        sourceInfo.textStyle.fontSize,
                    ),
                )
                .cmsSpaceInfo(cmsSpaceInfo)
                .build()
        } ?: CmsTitle.Builder().build()
    }

    suspend fun getFavoriteSalePageIds(): List<String> {
        // Each call creates a new MemberCollectionRepo.
        return MemberCollectionRepo().getCollectionSalePageIds()
    }

    suspend fun getSalePageListByIds(
        salePageIds: String,
        includeSalePageGroup: Boolean,
        includeInvisibleSalePage: Boolean,
    ): List<ProductCardEntity> {
        val data: MutableList<SalePageListResponse.Data> = ArrayList()
        val salePageListResponse = SalePageApiManager.getSalePageListByIds(
            NyConfigV2.shopId,
            salePageIds,
            includeSalePageGroup,
            includeInvisibleSalePage,
        )
        // Null or empty data leaves the list empty, so the result is an empty list.
        if (!salePageListResponse.data.isNullOrEmpty()) {
            salePageListResponse.data?.let { salePageList ->
                salePageList.forEach { salePage ->
                    data.add(salePage)
                }
            }
        }

        // Conversion keeps the response order, with one card for each returned sale page.
        return data.map { salePageData ->
            convertSalePageData(salePageData)
        }
    }

    suspend fun getSalePageListByShopCategory(
        categoryId: Int,
        orderBy: String,
        maxCount: Int,
        startIndex: Int = 0,
        isCuratorable: Boolean = true,
    ): List<ProductCardEntity> {
        val productList: MutableList<ProductCardEntity> = mutableListOf()

        // startIndex defaults to 0 and isCuratorable to true. Both are sent in the query together
        // with maxCount unchanged, so paging is left to the caller.
        val query = Android_getSalePageByDCPluginQuery(
            NyConfigV2.shopId,
            categoryId,
            orderBy,
            isCuratorable,
            startIndex,
            maxCount,
        )

        val response = GraphQLApiClient.query(query)

        when (val result = requireData(response)) {
            else -> {
                // A null category, a null sale page list or a null inner list skips conversion and
                // returns the empty productList. Null entries inside the list are dropped by
                // mapNotNull.
                result.shopCategory?.salePageList?.salePageList?.let { items ->
                    val salePages = items.mapNotNull { data ->
                        data?.let {
                            // Each entry's salePage is wrapped in a SalePage before it is
                            // converted to a ProductCardEntity.
                            convertSalePage(SalePage(data.salePage))
                        }
                    }
                    productList.addAll(salePages)
                }
            }
        }

        return productList
    }
}
