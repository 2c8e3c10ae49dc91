package com.torlanix.ui

/** How the sku dialog adds: to the cart by default, to a promotion's basket in the promote modes. */
open class AddShoppingCartModeDefault

open class PromoteV2Mode : AddShoppingCartModeDefault()

class ShoppingCartPromoteV2Mode : PromoteV2Mode()
