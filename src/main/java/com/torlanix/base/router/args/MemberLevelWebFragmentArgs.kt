/*
 * Builds web-page routes whose extras carry a member level list type.
 */
package com.torlanix.base.router.args

import android.os.Bundle
import androidx.core.os.bundleOf
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.web.WebActivity
import java.io.Serializable

data class MemberLevelWebFragmentArgs(val listType: String) : Serializable {
    fun toBundle(): Bundle = bundleOf("listType" to listType)
}

/**
 * The extras are copied onto the route after it is built, under the keys they have in args.
 */
object WebActivityUtils {
    /** The web page kept under [key], with [args] as extras. */
    fun toWebActivity(key: String, args: Bundle): RouteMeta =
        RouteMeta(WebActivity::class.java, WebActivityArgs(key)).also { it.extras.putAll(args) }
}
