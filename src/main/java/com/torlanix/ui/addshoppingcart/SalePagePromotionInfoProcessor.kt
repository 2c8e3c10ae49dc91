package com.torlanix.ui.addshoppingcart

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.torlanix.R
import com.torlanix.base.router.args.WebActivityArgs
import com.torlanix.base.utils.navigator.SchemeRouter
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.product.data.PromotionInfo
import com.torlanix.web.WebActivity

object SalePagePromotionInfoProcessor {
    /** Asks the visitor to log in before the product page of [salePageId] can be used for [type]; "Log in" opens the login route. */
    fun requestLoginToGoProductPage(context: Context, salePageId: Long, shopId: Int, type: String) {
        AlertDialog.Builder(context)
            .setMessage(context.getString(R.string.product_card_login_required))
            .setPositiveButton(R.string.login_required_login) { _, _ -> NyRouteDestinations.toLogin().navigate(context) }
            .setNegativeButton(R.string.login_required_later, null)
            .show()
    }

    /** Lists the promotions; picking one opens its detail. */
    fun showPromotionInfoDialog(context: Context, promotionList: List<PromotionInfo>) {
        AlertDialog.Builder(context)
            .setItems(promotionList.map { it.title }.toTypedArray()) { _, which ->
                SchemeRouter.navigateToPromotionDetail(context, promotionList[which].promotionId, promotionList[which].title, false)
            }
            .show()
    }

    /** The shop's page of the promotions [salePageId] takes part in. */
    fun showSalePagePromotionInfo(context: Context, salePageId: Int) {
        RouteMeta(WebActivity::class.java, WebActivityArgs("salepage/$salePageId/promotions")).navigate(context)
    }

    fun showMemberNotQualifiedDialog(context: Context, message: String) {
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(R.string.product_i_know, null)
            .show()
    }
}
