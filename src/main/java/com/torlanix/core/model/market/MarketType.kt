/*
 * Known markets; from("MY") ignores case and gives My, unknown gives null.
 */
package com.torlanix.core.model.market

enum class MarketType {
    TW,
    HK,
    My,
    SG,
    ;

    companion object {
        fun from(market: String): MarketType? = entries.firstOrNull { it.name.equals(market, ignoreCase = true) }
    }
}
