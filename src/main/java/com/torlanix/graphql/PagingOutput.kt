package com.torlanix.graphql

/** The paging of a list answer: how many items the whole list has. */
data class PagingOutput(val totalCount: Int)
