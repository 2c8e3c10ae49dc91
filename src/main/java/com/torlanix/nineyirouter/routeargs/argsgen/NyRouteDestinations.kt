package com.torlanix.nineyirouter.routeargs.argsgen

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.torlanix.TorlaNixApp
import com.torlanix.module.login.LoginMainActivity
import com.torlanix.module.login.setpassword.SetPasswordFragment
import com.torlanix.nineyirouter.RouteMeta

/**
 * The app's routes. Each returns the [RouteMeta][com.torlanix.nineyirouter.RouteMeta] of its
 * screen; a module's routes are extensions in com.torlanix.routeargs.argsgen.
 */
object NyRouteDestinations {

    /** The login flow; it closes itself once the member is logged in. */
    fun toLogin(): RouteMeta = RouteMeta(LoginMainActivity::class.java)

    fun toSetPassword(
        countryCode: String,
        phonePassword: String,
        cellPhone: String,
        isLoginSuccess: Boolean,
        isOpenFlow: Boolean,
        isBindPhoneAndSetPassword: Boolean,
    ): RouteMeta = RouteMeta(
        SetPasswordFragment::class.java,
        SetPasswordArgs(countryCode, phonePassword, cellPhone, isLoginSuccess, isOpenFlow, isBindPhoneAndSetPassword),
    ).apply { host = LoginMainActivity::class.java }

    /** The activity whose intent filter takes the link [scheme], with [args] as its extras. */
    fun schemePage(args: Bundle, scheme: String): RouteMeta {
        val context = TorlaNixApp.getAppContext()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(scheme)).setPackage(context.packageName)
        return RouteMeta(Class.forName(checkNotNull(intent.resolveActivity(context.packageManager)).className), args)
    }
}
