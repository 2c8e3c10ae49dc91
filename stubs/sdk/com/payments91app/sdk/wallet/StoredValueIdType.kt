// Stand-in for the payments wallet SDK (com.payments91app.sdk.wallet): the kinds of stored-value ids.
package com.payments91app.sdk.wallet

enum class StoredValueIdType { MembershipCard, StoredValueCard }
