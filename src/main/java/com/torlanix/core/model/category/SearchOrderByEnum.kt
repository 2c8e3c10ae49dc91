package com.torlanix.core.model.category

/** A sort order of search results, by the server's order type; [DEFAULT] keeps the server's relevance order. */
enum class SearchOrderByEnum(override val orderType: String) : IOrderByEnum {
    DEFAULT(""),
    Newest("Newest"),
    PriceAsc("PriceAsc"),
    PriceDesc("PriceDesc"),
}
