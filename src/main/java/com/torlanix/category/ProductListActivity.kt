package com.torlanix.category

import com.torlanix.R
import com.torlanix.activity.FragmentHostActivity

/** Host of the product list screens reached by fragment routes (category, tag, search results). */
class ProductListActivity : FragmentHostActivity(R.layout.product_list_activity, R.id.product_list_container)
