/*
 * Sale page states, from normal selling through sold out to deleted.
 */
package com.torlanix.data.enumator

enum class SalePageStatus { Normal, SoldOut, NoStart, IsClosed, UnListing, Deleted }
