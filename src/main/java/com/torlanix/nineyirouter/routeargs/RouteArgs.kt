package com.torlanix.nineyirouter.routeargs

import android.app.Activity
import androidx.fragment.app.Fragment
import java.io.Serializable

/** The extra under which a route carries its arguments object. */
const val ROUTE_ARGS_KEY = "com.torlanix.nineyirouter.routeArgs"

/** The arguments object the route to this activity was given. */
@Suppress("DEPRECATION")
inline fun <reified T : Serializable> Activity.routeArgs(): Lazy<T> =
    lazy { intent.getSerializableExtra(ROUTE_ARGS_KEY) as T }

/** The arguments object the route to this fragment was given. */
@Suppress("DEPRECATION")
inline fun <reified T : Serializable> Fragment.routeArgs(): Lazy<T> =
    lazy { requireArguments().getSerializable(ROUTE_ARGS_KEY) as T }
