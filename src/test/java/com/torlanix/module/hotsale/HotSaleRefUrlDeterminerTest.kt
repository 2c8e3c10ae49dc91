/*
 * Checks which ref links the router's URL determiners send to the hot-sale screen. navigate on a
 * matching URL starts HotSaleActivity, while a URL nobody claims is opened as an ACTION_VIEW
 * intent instead.
 */
package com.torlanix.module.hotsale

import android.app.Activity
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torlanix.nineyirouter.service.UrlDeterminerRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class HotSaleRefUrlDeterminerTest {

    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    /**
     * Returns null when no registered determiner matches the URL.
     */
    private fun target(url: String) = UrlDeterminerRegistry.findRouteMeta(url, context)?.target

    @Test
    fun hotSaleRefLinkOpensTheHotSaleScreen() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Only the torlanix ref segment matches, so the "other" link below goes to the system view
        // intent.
        UrlDeterminerRegistry.navigate(activity, "https://shop.torlanix.example/ref/torlanix/hotsaleweekly")
        assertEquals(HotSaleActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        UrlDeterminerRegistry.navigate(activity, "https://shop.torlanix.example/ref/other/hotsaleweekly")
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun onlyTheShopsWeeklyAndDailyRefPathsMatch() {
        // Matching ignores letter case and the query string, allows a trailing slash, and also
        // accepts the weekly path under v2/official.
        listOf(
            "https://shop.torlanix.example/ref/torlanix/hotsaledaily",
            "https://shop.torlanix.example/v2/official/ref/torlanix/hotsaleweekly/",
            "https://shop.torlanix.example/REF/TorlaNix/HotSaleWeekly?utm=1",
        ).forEach { assertEquals(it, HotSaleActivity::class.java, target(it)) }
        // These are rejected: the daily path under v2/official, an extra path segment, another
        // prefix, a bare "hotsale", and a relative path with no host.
        listOf(
            "https://shop.torlanix.example/v2/official/ref/torlanix/hotsaledaily",
            "https://shop.torlanix.example/ref/torlanix/hotsaleweekly/extra",
            "https://shop.torlanix.example/shop/ref/torlanix/hotsaledaily",
            "https://shop.torlanix.example/ref/torlanix/hotsale",
            "ref/torlanix/hotsaledaily",
        ).forEach { assertNull(it, target(it)) }
    }
}
