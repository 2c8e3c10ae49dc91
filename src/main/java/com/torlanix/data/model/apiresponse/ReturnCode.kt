@file:Suppress("PropertyName")

package com.torlanix.data.model.apiresponse

/** The backend's outcome of a request: [ReturnCode] is [SUCCESS] or an error code with [Message]. */
class ReturnCode(
    @JvmField val ReturnCode: Int = 0,
    @JvmField val Message: String? = null,
) {
    companion object {
        const val SUCCESS = 1000
        const val MEMBER_NOT_QUALIFIED = 2004
        const val BUNDLE_ONLY = 2005
    }
}
