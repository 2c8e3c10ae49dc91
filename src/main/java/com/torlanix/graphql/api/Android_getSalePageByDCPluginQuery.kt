/*
 * Describes a GraphQL query for one shop category's sale pages: the document text, the operation
 * name, the variables map and the classes the answer's data is read into. The six constructor
 * values become query variables with the same names. The nested classes mirror the selection set:
 * shopCategory, then salePageList, then salePageList again, then salePage, with skus read into
 * ProductCardSku.
 */
@file:Suppress("ClassName")

package com.torlanix.graphql.api

import com.torlanix.productcard.data.ProductCardSku
import com.torlanix.retrofit.graphql.Query

class Android_getSalePageByDCPluginQuery(
    val shopId: Int,
    val categoryId: Int,
    val orderBy: String,
    val isCuratorable: Boolean,
    val startIndex: Int,
    val maxCount: Int,
) : Query<Android_getSalePageByDCPluginQuery.Data> {

    override val operationName = "Android_getSalePageByDCPlugin"
    override val dataType = Data::class.java
    /**
     * ${'$'} puts a literal dollar sign into the raw string, so Kotlin does not read $shopId as a
     * template. trimIndent strips the shared leading indent.
     */
    override val document = """
        query Android_getSalePageByDCPlugin(${'$'}shopId: Int!, ${'$'}categoryId: Int!, ${'$'}orderBy: String!,
            ${'$'}isCuratorable: Boolean!, ${'$'}startIndex: Int!, ${'$'}maxCount: Int!) {
          shopCategory(shopId: ${'$'}shopId, categoryId: ${'$'}categoryId) {
            salePageList(orderBy: ${'$'}orderBy, isCuratorable: ${'$'}isCuratorable, startIndex: ${'$'}startIndex, maxCount: ${'$'}maxCount) {
              salePageList { salePage { salePageId title price imageUrls videoUrl isRestricted skus { skuId name stock } } }
            }
          }
        }
    """.trimIndent()

    override fun variables() = mapOf(
        "shopId" to shopId,
        "categoryId" to categoryId,
        "orderBy" to orderBy,
        "isCuratorable" to isCuratorable,
        "startIndex" to startIndex,
        "maxCount" to maxCount,
    )

    data class Data(val shopCategory: ShopCategory?)

    data class ShopCategory(val salePageList: SalePageList?)

    /**
     * The list may be null, and so may any entry in it.
     */
    data class SalePageList(val salePageList: List<Item?>?)

    data class Item(val salePage: SalePage)

    data class SalePage(
        val salePageId: Long,
        val title: String,
        val price: Double,
        val imageUrls: List<String>?,
        val videoUrl: String?,
        val isRestricted: Boolean,
        val skus: List<ProductCardSku>?,
    )
}
