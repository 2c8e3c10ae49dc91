/*
 * Turns a typed query into the usual GraphQL JSON body (operationName, query, variables) and posts
 * it through ShopApiService. The reply is split into data parsed to the query's type and a list of
 * error messages.
 */
package com.torlanix.base.api

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.torlanix.retrofit.graphql.GraphQLResponse
import com.torlanix.retrofit.graphql.Query

/** Sends GraphQL queries to the shop backend as plain JSON over HTTP. */
object GraphQLApiClient {
    private val gson = Gson()

    suspend fun <D> query(query: Query<D>): GraphQLResponse<D> {
        val request = JsonObject().apply {
            addProperty("operationName", query.operationName)
            addProperty("query", query.document)
            add("variables", gson.toJsonTree(query.variables()))
        }
        val answer = ShopApiService.get().graphql(request)
        // A missing or JSON null data field gives null data rather than a parse error.
        val data = answer.get("data")?.takeUnless { it.isJsonNull }?.let { gson.fromJson(it, query.dataType) }
        // Only each error's message string is kept; a reply without an errors array gives an empty
        // list.
        val errors = answer.getAsJsonArray("errors")?.map { it.asJsonObject.get("message").asString }.orEmpty()
        return GraphQLResponse(data, errors)
    }
}
