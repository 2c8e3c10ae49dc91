package com.torlanix.module.coupon.ui

import com.torlanix.activity.FragmentHostActivity
import com.torlanix.module.coupon.R

/** Host of the coupon screens reached by fragment routes (coupon detail, the member's coupons). */
class CouponActivity : FragmentHostActivity(R.layout.coupon_activity, R.id.coupon_fragment_container)
