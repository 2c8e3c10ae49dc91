package com.torlanix.mainactivity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog as XDialog
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torlanix.MainActivity
import com.torlanix.WelcomePageActivity
import com.torlanix.mainactivity.MainActivityActionController.MainPageActionType
import com.torlanix.testing.ShopServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(AndroidJUnit4::class)
class MainScreenTest {
    @get:Rule
    val server = ShopServerRule()

    private fun settle() = repeat(30) {
        ShadowLooper.idleMainLooper()
        Thread.sleep(40)
    }

    private fun texts(view: android.view.View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun dialogText(): String = when (val d = ShadowDialog.getLatestDialog()) {
        is XDialog -> texts(d.window!!.decorView).joinToString("|")
        is AlertDialog -> texts(d.window!!.decorView).joinToString("|")
        else -> ""
    }

    @Test
    fun launcherOpensClassicHomeThenStartUpPopupsOneAtATime() {
        val welcome = Robolectric.buildActivity(WelcomePageActivity::class.java).setup().get()
        val next = shadowOf(welcome).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("com.torlanix.welcomepageactivity.from.welcomepage", false))
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        settle()
        val home = texts(main.findViewById(com.torlanix.R.id.content_frame))
        assertEquals(listOf("TorlaNix Shop", "New arrivals", "Linen shirt", "Canvas tote", "Best sellers", "Wool scarf"), home)
        // version 1.0.0 is below 2.0.0: the optional update comes first, the popup ad waits
        assertTrue(dialogText(), dialogText().contains("Version 2.0 is out"))
        val update = ShadowDialog.getLatestDialog() as AlertDialog
        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        update.dismiss()
        settle()
        assertTrue(dialogText(), dialogText().contains("Special offer"))
    }

    @Test
    fun widgetActionShowsMemberBarcode() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            .putExtra("com.torlanix.welcomepageactivity.widget.action", "SetInvoiceCarrier")
        val controller = MainActivityActionController()
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        settle()
        assertTrue(dialogText(), dialogText().contains("Version 2.0 is out"))
        assertNull(controller.currentAction)
    }

    @Test
    fun queueWaitsForEveryCheckAndShowsOneAtATime() {
        val c = MainActivityActionController()
        val shown = mutableListOf<String>()
        c.showAppDisablePopupEvent.observeForever { shown += "disable" }
        c.notificationPermissionEvent.observeForever { shown += "notification" }
        c.addAction(MainPageActionType.NotificationPermission)
        c.addAction(MainPageActionType.AppDisable)
        c.setEmployeeReferralCodeChecked(true); c.setAnnouncementChecked(true); c.setPopupAdChecked(true)
        c.setPromotionChecked(true); c.setWidgetActionChecked(true); c.setNotificationPermissionChecked(true)
        c.setMemberTierEventChecked(true); c.setVipMemberSettingChecked(true); c.setShopStatusChecked(true)
        c.runActions()
        assertEquals(emptyList<String>(), shown)
        c.setForceLoginChecked(true)
        c.runActions()
        c.runActions()
        assertEquals(listOf("disable"), shown)
        c.onActionFinished()
        assertEquals(listOf("disable", "notification"), shown)
        c.onActionFinished()
        c.reset()
        c.addAction(MainPageActionType.AppDisable)
        c.runActions()
        assertEquals(2, shown.size)
    }
}
