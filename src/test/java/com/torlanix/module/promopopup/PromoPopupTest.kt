/*
 * End-to-end Robolectric test of the promo popup shown over a resumed NyBaseActionBarActivity,
 * with campaigns from ShopServerRule. A Kermit log writer collects messages tagged "Analytics"
 * into events. InitializationProvider is set up by hand so the androidx-startup initializers run
 * before the activity is built. awaitPopup polls the main looper and the latest dialog, because
 * the popup appears only after asynchronous work. tearDown removes the writer and takes the
 * activity through stop and destroy.
 */
package com.torlanix.module.promopopup

import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.startup.InitializationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import co.touchlab.kermit.LogWriter
import co.touchlab.kermit.Logger
import co.touchlab.kermit.Severity
import com.torlanix.activity.NyBaseActionBarActivity
import com.torlanix.core.global.config.member.MemberStorage
import com.torlanix.module.hotsale.HotSaleActivity
import com.torlanix.testing.ShopServerRule
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(AndroidJUnit4::class)
class PromoPopupTest {

    @get:Rule
    val server = ShopServerRule()

    /**
     * Analytics messages in the order they were logged.
     */
    private val events = mutableListOf<String>()
    private val analytics = object : LogWriter() {
        override fun log(severity: Severity, message: String, tag: String, throwable: Throwable?) {
            // Messages with other tags are ignored.
            if (tag == "Analytics") events += message
        }
    }
    private lateinit var controller: ActivityController<NyBaseActionBarActivity>

    @After
    fun tearDown() {
        // Kermit's writer list is global, so the writer is removed to keep later tests from
        // appending here.
        Logger.setLogWriters(Logger.config.logWriterList - analytics)
        // lets the process lifecycle see the app stop, so later tests start in the background
        controller.pause().stop().destroy()
        // Advances the main looper one second so lifecycle work posted after destroy runs before
        // the next test.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    /**
     * Polls up to 100 times with 20 ms sleeps; returns the latest dialog once it is showing,
     * otherwise fails.
     */
    private fun awaitPopup(): AlertDialog {
        repeat(100) {
            ShadowLooper.idleMainLooper()
            (ShadowDialog.getLatestDialog() as AlertDialog?)?.takeIf { it.isShowing }?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no popup")
    }

    /**
     * Reads AppCompat's alert title view; the !! fails if the dialog has no title view.
     */
    private fun AlertDialog.title() = findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()

    @Test
    fun resumedActivityShowsTheMembersCampaignOncePerDay() {
        Logger.addLogWriter(analytics)
        MemberStorage.setMemberCode("M001")
        // Runs androidx-startup's provider under the app's authority, as installing the app would.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.torlanix.androidx-startup")
        controller = Robolectric.buildActivity(NyBaseActionBarActivity::class.java).setup()

        // 100 has ended and M001 is not in 101's audience
        val first = awaitPopup()
        assertEquals("Members' week", first.title())
        // The negative button closes the popup; this records the close_promotion event for 102.
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()

        // 102 may show once a day (counted in Room), so the next resume shows 103
        controller.pause().resume()
        val second = awaitPopup()
        assertEquals("Daily deals", second.title())
        // The positive button follows the campaign link, which should open HotSaleActivity and
        // record select_promotion.
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(
            HotSaleActivity::class.java.name,
            shadowOf(controller.get()).nextStartedActivity.component!!.className,
        )
        // Exact order: each popup's view event, then the close of 102 and the select of 103 with
        // its link.
        assertEquals(
            listOf(
                "view_promotion id=102 name=Members' week slot=home_popup",
                "close_promotion id=102",
                "view_promotion id=103 name=Daily deals slot=home_popup",
                "select_promotion id=103 name=Daily deals slot=home_popup " +
                    "link=https://shop.torlanix.example/ref/torlanix/hotsaledaily",
            ),
            events,
        )
    }
}
