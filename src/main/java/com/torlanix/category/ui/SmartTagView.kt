package com.torlanix.category.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.graphql.api.Android_smartTagDataQuery

/** The tags the products of a list carry; a tap opens the list of that tag. */
class SmartTagView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var screenName: String? = null
    private var contentId: String? = null
    var onTagClickListener: ((Android_smartTagDataQuery.Tag) -> Unit)? = null

    fun setTrackingInfo(screenName: String, contentId: String?) {
        this.screenName = screenName
        this.contentId = contentId
    }

    /** With [showCount], each tag shows how many products carry it. */
    fun setTags(tags: List<Android_smartTagDataQuery.Tag>, showCount: Boolean) {
        removeAllViews()
        tags.forEach { tag ->
            addView(TextView(context).apply {
                text = if (showCount) "#${tag.name} (${tag.count})" else "#${tag.name}"
                setOnClickListener {
                    AnalyticsManager.getInstance().trackClickEvent("smart_tag", tag.name, tag.name, screenName.orEmpty(), contentId.orEmpty(), null)
                    onTagClickListener?.invoke(tag)
                }
            })
        }
    }
}
