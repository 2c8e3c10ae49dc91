package com.torlanix.data.bffmodel.shopcategory

import com.torlanix.graphql.api.Android_getSalePageByDCPluginQuery

/** A sale page as the shop-category GraphQL query gives it. */
class SalePage(val data: Android_getSalePageByDCPluginQuery.SalePage)
