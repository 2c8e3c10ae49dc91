package com.torlanix.retrofit.graphql

/** A GraphQL operation the app sends, with the type its data is read into. */
interface Query<D> {
    val operationName: String
    val document: String
    val dataType: Class<D>

    fun variables(): Map<String, Any>
}

class GraphQLResponse<D>(val data: D?, val errors: List<String>)

class GraphQLException(message: String) : RuntimeException(message)

/** The response's data; throws when the server sent errors or no data. */
fun <D> requireData(response: GraphQLResponse<D>): D {
    if (response.errors.isNotEmpty()) throw GraphQLException(response.errors.joinToString())
    return response.data ?: throw GraphQLException("no data")
}
