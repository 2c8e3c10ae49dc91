/*
 * Lists the member's collected coupons of the route's coupon type as plain text rows in a scroll
 * view. onCreateView builds the empty list, and onViewCreated sets the title and starts one
 * request on the io scheduler. The answer is turned into rows on the main thread, and
 * onDestroyView disposes the request.
 */
package com.torlanix.module.coupon.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.torlanix.base.router.args.coupon.CouponMainActivityV2Arg
import com.torlanix.base.views.appcompat.ActionBarFragment
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.global.config.member.MemberStorage
import com.torlanix.module.coupon.R
import com.torlanix.module.coupon.service.couponService
import com.torlanix.nineyirouter.routeargs.routeArgs
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The member's collected coupons of the route's type, from the server. */
class CouponMainFragmentV2 : ActionBarFragment() {
    private val args: CouponMainActivityV2Arg by routeArgs()
    private lateinit var list: LinearLayout
    /**
     * Held so onDestroyView can dispose the request and no row is added after the view is gone.
     */
    private var request: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        list = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        return ScrollView(inflater.context).apply { addView(list) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setActionBarTitle(R.string.coupon_collected_list_title)
        val format = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
        // The shop id and member code are read at this moment, and the coupon type is sent by its
        // enum name.
        request = couponService.instance
            .getCollectedCoupons(NyConfigV2.shopId, MemberStorage.getMemberCode(), args.initCouponType.name)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ answer ->
                val coupons = answer.Data.orEmpty()
                // A missing or empty Data list shows a single empty-list row.
                if (coupons.isEmpty()) addRow(getString(R.string.coupon_collected_list_empty))
                coupons.forEach { coupon ->
                    val state = getString(if (coupon.isUsed) R.string.coupon_state_used else R.string.coupon_state_usable)
                    // Each row joins the coupon name, its used or usable state and its use end
                    // date formatted as yyyy/MM/dd in the default locale.
                    val row = getString(R.string.coupon_collected_row, coupon.name, state, format.format(Date(coupon.useEndDate)))
                    addRow(row)
                }
            }, { addRow(getString(R.string.coupon_offline_error_data_error_msg)) })
    }

    /**
     * Every row, including the empty and error rows, goes through here and is appended below the
     * previous ones.
     */
    private fun addRow(text: String) = TextView(requireContext()).apply {
        this.text = text
        // These padding values are pixels, not dp.
        setPadding(32, 24, 32, 24)
    }.also { list.addView(it) }

    override fun onDestroyView() {
        super.onDestroyView()
        request?.dispose()
    }
}
