package com.torlanix.category.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.graphql.api.Android_smartTagDataQuery
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.routeargs.argsgen.toTagCategory

/** The tags the products of a list carry; a tap opens the list of that tag. */
class SmartTagView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var screenName: String? = null
    private var contentId: String? = null
    private var currentTags: List<String> = emptyList()

    fun setCurrentLook(tags: List<String>) {
        currentTags = tags
    }

    fun setTrackingInfo(screenName: String?, contentId: String?) {
        this.screenName = screenName
        this.contentId = contentId
    }

    /** With [showCount], each tag shows how many products carry it. */
    fun setTags(tags: List<Android_smartTagDataQuery.Tag>, showCount: Boolean) {
        removeAllViews()
        // The tags of the list already shown are left out.
        tags.filter { it.name !in currentTags }.forEach { tag ->
            addView(TextView(context).apply {
                text = if (showCount) "#${tag.name} (${tag.count})" else "#${tag.name}"
                setOnClickListener {
                    AnalyticsManager.getInstance().trackClickEvent("smart_tag", tag.name, tag.name, screenName.orEmpty(), contentId.orEmpty(), null)
                    NyRouteDestinations.toTagCategory(arrayOf(tag.name)).navigate(context)
                }
            })
        }
    }
}
