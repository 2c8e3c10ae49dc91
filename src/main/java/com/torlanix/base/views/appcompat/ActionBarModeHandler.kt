/*
 * Builds or inflates a view and hands it to the activity's support action bar as its custom view.
 * Every path ends in setCustomView, and nothing happens when the activity has no support action
 * bar. These methods don't turn on the bar's custom-view display option.
 */
package com.torlanix.base.views.appcompat

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import com.torlanix.base.utils.ui.CmsColor

/** Puts titles and custom views into the support action bar as its custom view. */
class ActionBarModeHandler {

    fun showTitle(title: String, activity: AppCompatActivity) {
        val titleView = TextView(activity).apply {
            text = title
            textSize = 18f
            setSingleLine()
            setTextColor(CmsColor.getInstance().toolbarIconColor)
        }
        // The title is centred horizontally, and showCustomView adds vertical centring.
        showCustomView(titleView, activity, Gravity.CENTER)
    }

    fun showCustomLayout(activity: AppCompatActivity, layoutId: Int) {
        // The layout is inflated without a parent, so its root layout params are dropped and
        // replaced by those set in showCustomView.
        val view = LayoutInflater.from(activity).inflate(layoutId, null, false)
        showCustomView(view, activity, Gravity.LEFT)
    }

    fun showCustomView(customView: View, activity: AppCompatActivity, gravity: Int) {
        // The width wraps the view and the height fills the bar. The given horizontal gravity is
        // combined with vertical centring.
        activity.supportActionBar?.setCustomView(
            customView,
            ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, gravity or Gravity.CENTER_VERTICAL),
        )
    }

    fun showCustomViewMatchParent(customView: View, activity: AppCompatActivity) {
        activity.supportActionBar?.setCustomView(
            customView,
            ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
        )
    }
}
