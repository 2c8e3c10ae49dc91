/*
 * A single shared instance that hands out app resources, loaded through the application context
 * rather than an activity.
 */
package com.torlanix.base.provider.application

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.torlanix.R
import com.torlanix.TorlaNixApp

/** App-wide resources of the running shop app. */
class ApplicationProvider private constructor() {

    fun getShopLogoDrawable(): Drawable? = ContextCompat.getDrawable(TorlaNixApp.getAppContext(), R.drawable.shop_logo)

    companion object {
        private val instance = ApplicationProvider()

        @JvmStatic
        fun getInstance() = instance
    }
}
