/*
 * A serializable route argument that carries a promotion id.
 */
package com.torlanix.base.router.args

import java.io.Serializable

data class CartExtraPurchaseArg(val promotionId: Int) : Serializable
