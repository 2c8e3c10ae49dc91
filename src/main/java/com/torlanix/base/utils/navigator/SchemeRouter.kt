package com.torlanix.base.utils.navigator

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.torlanix.base.router.args.WebActivityArgs
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.routeargs.argsgen.toWebActivity

/** Opens the app's pages by their scheme links (torlanix://...) and the shop's web pages. */
object SchemeRouter {

    private const val SCHEME = "torlanix"
    private const val REGISTER_REMINDER_KEY = "RegisterReminder"

    /** Opens the shop's page that explains member registration. */
    @JvmStatic
    fun openRegisterReminder(context: Context?) {
        NyRouteDestinations.toWebActivity(WebActivityArgs(REGISTER_REMINDER_KEY)).navigate(context)
    }

    @JvmStatic
    fun navigateToPromotionDetail(context: Context, promotionId: Int, title: String?, clearTop: Boolean) {
        val uri = Uri.parse("$SCHEME://promotion/$promotionId/detail").buildUpon()
        title?.let { uri.appendQueryParameter("title", it) }
        open(context, uri.build(), clearTop)
    }

    @JvmStatic
    fun navigateToPromotion(context: Context, promotionId: Int, clearTop: Boolean) {
        open(context, Uri.parse("$SCHEME://promotion/$promotionId"), clearTop)
    }

    private fun open(context: Context, uri: Uri, clearTop: Boolean) {
        // setPackage keeps the intent inside this app, so only its own activities can match the
        // scheme link.
        val intent = Intent(Intent.ACTION_VIEW, uri).setPackage(context.packageName)
        if (clearTop) intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // A non-activity context has no task to start into, so NEW_TASK is required or
        // startActivity throws.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
