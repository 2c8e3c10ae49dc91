package com.torlanix.ui

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/** The card look of a tag category list. */
class TagCategoryMode

/** The list of a product list screen, laid out in one of the three list modes. */
class TripleLayoutRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs)
