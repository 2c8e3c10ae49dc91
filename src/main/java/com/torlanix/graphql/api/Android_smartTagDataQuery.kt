/*
 * GraphQL query for a shop category's smart tags, each a name with a count. shopId and categoryId
 * are its only variables, and both smartTag and its tags list may be null.
 */
@file:Suppress("ClassName")

package com.torlanix.graphql.api

import com.torlanix.retrofit.graphql.Query

class Android_smartTagDataQuery(val shopId: Int, val categoryId: Int) : Query<Android_smartTagDataQuery.Data> {

    override val operationName = "Android_smartTagData"
    override val dataType = Data::class.java
    override val document = """
        query Android_smartTagData(${'$'}shopId: Int!, ${'$'}categoryId: Int!) {
          smartTag(shopId: ${'$'}shopId, categoryId: ${'$'}categoryId) { tags { name count } }
        }
    """.trimIndent()

    override fun variables() = mapOf("shopId" to shopId, "categoryId" to categoryId)

    data class Data(val smartTag: SmartTag?)

    data class SmartTag(val tags: List<Tag>?)

    data class Tag(val name: String, val count: Int)
}
