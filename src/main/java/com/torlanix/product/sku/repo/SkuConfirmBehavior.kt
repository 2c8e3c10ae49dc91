package com.torlanix.product.sku.repo

/** What confirming a sku in the sku dialog does. */
enum class SkuConfirmBehavior { AddToCart, AddToBasket }
