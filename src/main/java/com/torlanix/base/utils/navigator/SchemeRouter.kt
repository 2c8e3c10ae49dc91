package com.torlanix.base.utils.navigator

import android.content.Context
import com.torlanix.base.router.args.WebActivityArgs
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.routeargs.argsgen.toWebActivity

object SchemeRouter {
    /** Opens the shop's page that explains member registration. */
    @JvmStatic
    fun openRegisterReminder(context: Context?) {
        NyRouteDestinations.toWebActivity(WebActivityArgs(REGISTER_REMINDER_KEY)).navigate(context)
    }

    private const val REGISTER_REMINDER_KEY = "RegisterReminder"
}
