/*
 * Robolectric tests for MainActivity's start-up against the fake shop from ShopServerRule: the
 * home it renders, the start-up popups that appear one at a time, member checks such as forced
 * logout, referral binding and censor mode, the design-cloud home in native or WebView mode,
 * launch links, ads, back-to-exit and in-app update results. Most tests set shared state (app
 * version, member code, design-cloud mode) before start, which builds the activity and then calls
 * settle so that server replies and posted work can land; clear restores that state afterwards.
 * The last test drives MainActivityActionController without an activity, to show that queued
 * actions wait until every check is done and then run one per onActionFinished.
 */
package com.torlanix.mainactivity

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.designcloud.app.morpheus.DesignCloudApp
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.torlanix.EventReportHelper
import com.torlanix.MainActivity
import com.torlanix.WelcomePageActivity
import com.torlanix.base.config.data.LineFrInfo
import com.torlanix.base.helper.ShoppingCartCountHelper
import com.torlanix.base.utils.ImageLoader
import com.torlanix.core.design.cloud.DcInitInfo
import com.torlanix.core.design.cloud.DesignCloudAppProvider
import com.torlanix.core.design.cloud.HomePageMeta
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.global.config.id.IdManager
import com.torlanix.core.global.config.member.MemberStorage
import com.torlanix.mainactivity.MainActivityActionController.MainPageActionType
import com.torlanix.module.promotion.ui.v3.PromoteDetailActivity
import com.torlanix.sidebar.newsidebar.ResettableSidebarStatus
import com.torlanix.testing.ShopServerRule
import com.torlanix.testing.awaitMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class MainScreenTest {
    @get:Rule
    val server = ShopServerRule()
    /**
     * The getter fetches the application context on every access.
     */
    private val context get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    @After
    fun clear() {
        // Puts back the shared settings the tests change, so one test's design-cloud mode, version
        // or member cannot leak into the next.
        DesignCloudAppProvider.getInstance().dcInitInfo = null
        NyConfigV2.appVersionName = "1.0.0"
        MemberStorage.setMemberCode("")
        NyConfigV2.designCloudOpenMode = "DEFAULT"
    }

    /**
     * Thirty rounds of idling plus a 40 ms sleep, about 1.2 seconds in all, give background
     * replies time to arrive and the main looper time to handle them.
     */
    private fun settle() = repeat(30) {
        ShadowLooper.idleMainLooper()
        Thread.sleep(40)
    }

    /**
     * Collects the texts of TextViews depth first; other leaf views add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Lists the view and all of its descendants, the parent first.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Returns the latest dialog Robolectric recorded, which may already be dismissed.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()
    /**
     * The texts are joined with "|" so a failed assertion message shows the whole dialog.
     */
    private fun dialogText() = texts(dialog().window!!.decorView).joinToString("|")

    private fun start(intent: Intent = Intent(context, MainActivity::class.java)): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { settle() }

    @Test
    fun launcherOpensClassicHomeThenStartUpPopupsOneAtATime() {
        val welcome = Robolectric.buildActivity(WelcomePageActivity::class.java).setup().get()
        // Starts MainActivity with the intent the welcome screen launched, as opening the app from
        // the launcher would.
        val main = start(shadowOf(welcome).nextStartedActivity)
        assertEquals(
            listOf("TorlaNix Shop", "New arrivals", "Linen shirt", "Canvas tote", "Best sellers", "Wool scarf"),
            texts(main.findViewById(com.torlanix.R.id.content_frame)),
        )
        // version 1.0.0 is below 2.0.0: the optional update comes first, the popup ad waits for it
        assertTrue(dialogText(), dialogText().contains("Version 2.0 is out"))
        (dialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        settle()
        assertTrue(dialogText(), dialogText().contains("Special offer"))
        dialog().dismiss()
        settle()
        // Once the ad is dismissed, the latest dialog must not be showing, so nothing else queued
        // up behind it.
        assertFalse(dialog().isShowing)
    }

    @Test
    fun memberPopupsFollowOneAnotherAndASecondBindingIsRefused() {
        // A version that is not below the offered one skips the update prompt, leaving only member
        // popups in the queue.
        NyConfigV2.appVersionName = "2.0.0"
        MemberStorage.setMemberCode("M001")
        val referral = com.torlanix.base.config.data.EmployeeReferralCodeInfo(context)
        // The referral code is saved before start, so start-up tries to bind it.
        referral.save("EMP01")
        start()
        val seen = mutableListOf<String>()
        // Reads the first text of each of the next four dialogs, dismissing each to let the next
        // one appear.
        repeat(4) {
            seen += texts(dialog().window!!.decorView).first()
            dialog().dismiss()
            settle()
        }
        assertEquals(listOf("Announcement", "Special offer", "Welcome gift", "You reached Gold"), seen)
        // The successful binding is confirmed by a toast, not by a dialog.
        assertEquals("Welcome! Your referral code is bound", ShadowToast.getTextOfLatestToast())
        // the notice was shown once already, so the refusal comes first
        referral.save("EMP01")
        start()
        assertTrue(dialogText(), dialogText().contains("Already bound to Amy Chen (EMP01)"))
    }

    @Test
    fun shopForcesLogoutThenCensorModeAsksToLogIn() {
        NyConfigV2.appVersionName = "2.0.0"
        MemberStorage.setMemberCode("M-BANNED")
        start()
        // Start-up clears the stored member code for this member before any popup is handled.
        assertEquals("", MemberStorage.getMemberCode())
        dialog().dismiss() // the members' notice comes first
        settle()
        assertTrue(dialogText(), dialogText().contains("Your account was signed in elsewhere"))
        // Censor and forced login are enabled only for the second start; censor is turned off
        // right after so it cannot affect later steps.
        com.torlanix.base.helper.CensorHelper.getInstance().apply { isCensorEnabled = true; isForceLoginEnabled = true }
        val main = start()
        com.torlanix.base.helper.CensorHelper.getInstance().isCensorEnabled = false
        (dialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertEquals(com.torlanix.module.login.LoginMainActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(dialogText(), dialogText().contains("Special offer"))
    }

    @Test
    fun designCloudHomeOpensNativeOrInWebView() {
        val provider = DesignCloudAppProvider.getInstance()
        provider.designCloudApp = DesignCloudApp("dc.torlanix.test")
        provider.dcInitInfo = DcInitInfo(true, HomePageMeta("/home", true))
        NyConfigV2.designCloudOpenMode = "NATIVE"
        val native = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Native mode registers two actions with the design cloud's event center, and destroying
        // the activity must remove both.
        assertEquals(2, provider.designCloudApp.platformEventCenter.actions.size)
        native.destroy()
        assertEquals(0, provider.designCloudApp.platformEventCenter.actions.size)
        NyConfigV2.designCloudOpenMode = "WEBVIEW"
        val web = start()
        // Searches the decor view depth first for the first WebView.
        fun find(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // In WebView mode the home is loaded from the design-cloud domain with the home page path.
        assertEquals("https://dc.torlanix.test/home", shadowOf(find(web.window.decorView)).lastLoadedUrl)
    }

    @Test
    fun promotionLinkGivenToLauncherOpensThatPromotion() {
        // The launcher receives a promotion deep link and must pass it on through MainActivity.
        val welcome = Robolectric.buildActivity(WelcomePageActivity::class.java, Intent().setData(Uri.parse("torlanix://promotion/2"))).setup().get()
        val link = shadowOf(start(shadowOf(welcome).nextStartedActivity)).nextStartedActivity
        // Resolves the started intent through the package manager to confirm it targets
        // PromoteDetailActivity.
        assertEquals(PromoteDetailActivity::class.java.name, context.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        val promotion = Robolectric.buildActivity(PromoteDetailActivity::class.java, link).setup().get()
        // Opening the promotion with that intent must load its title from the fake server.
        awaitMain { promotion.findViewById<TextView>(com.torlanix.module.promotion.R.id.promotion_detail_title)?.text == "Spend and add" }
    }

    @Test
    fun backTwiceOnNativeDesignCloudHomeWarnsThenExits() {
        DesignCloudAppProvider.getInstance().designCloudApp = DesignCloudApp("dc.torlanix.test")
        DesignCloudAppProvider.getInstance().dcInitInfo = DcInitInfo(true, HomePageMeta("/home", true))
        NyConfigV2.designCloudOpenMode = "NATIVE"
        val main = start()
        main.onBackPressedDispatcher.onBackPressed()
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressedDispatcher.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun popupAdLoadsItsImageAndATapOpensItsLinkThenTheQueueMovesOn() {
        NyConfigV2.appVersionName = "2.0.0"
        MemberStorage.setMemberCode("M001")
        val main = start()
        // Waits for the first popup, since settle alone may not have shown it yet.
        awaitMain { ShadowDialog.getLatestDialog()?.isShowing == true }
        dialog().dismiss() // the members' notice comes first
        // The ad counts as ready only once a clickable ImageView has a drawable, meaning its image
        // has loaded.
        awaitMain { views(dialog().window!!.decorView).any { it is ImageView && it.hasOnClickListeners() && it.drawable != null } }
        val ad = views(dialog().window!!.decorView).filterIsInstance<ImageView>().single { it.hasOnClickListeners() }
        // The image loader must have been asked for the ad's image under the API base URL.
        assertEquals(NyConfigV2.apiBaseUrl + "images/ads/summer.png", ImageLoader.getInstance(context).requestedUrl(ad))
        ad.performClick()
        assertEquals("torlanix://promotion/2", shadowOf(main).nextStartedActivity.dataString)
        // After the ad's tap, the queue must go on to the next popup.
        awaitMain { dialogText().contains("Welcome gift") }
    }

    @Test
    fun floatingAdShowsItsImageAndATapOpensItsLink() {
        val main = start()
        val ad = main.findViewById<ImageView>(com.torlanix.R.id.floating_ad)
        // The floating ad is ready once it is shown and its image has loaded.
        awaitMain { ad.isShown && ad.drawable != null }
        assertEquals(NyConfigV2.apiBaseUrl + "images/ads/float.png", ImageLoader.getInstance(context).requestedUrl(ad))
        ad.performClick()
        assertEquals("torlanix://promotion/3", shadowOf(main).nextStartedActivity.dataString)
    }

    @Test
    fun launchUrlOpensWalletAndWidgetShowsInvoiceCarrier() {
        NyConfigV2.appVersionName = "2.0.0"
        start(Intent(context, MainActivity::class.java).setData(Uri.parse("https://shop.torlanix.test/wallet?barcode=C-77")))
        // getShownDialogs is searched because the wallet dialog need not be the latest one shown.
        assertTrue(ShadowDialog.getShownDialogs().any { texts(it.window!!.decorView).contains("MembershipCard C-77") })
        // The widget action extra must open the invoice carrier dialog.
        start(Intent(context, MainActivity::class.java).putExtra("com.torlanix.welcomepageactivity.widget.action", "SetInvoiceCarrier"))
        assertTrue(dialogText(), dialogText().startsWith("Invoice carrier"))
    }

    @Test
    fun startSyncsCartProfileLineTypeAndVipSettings() {
        MemberStorage.setMemberCode("M001")
        IdManager.setDeviceId("device-1")
        LineFrInfo(context).save("FR")
        start()
        // Start-up must fetch the cart count, report the member type read from the saved LINE
        // info, and turn on stored value and the digital wallet.
        assertEquals(3, ShoppingCartCountHelper.count.value)
        assertTrue(EventReportHelper.events.contains("LINE/member_type/member_type_FR"))
        assertTrue(NyConfigV2.isStoredValueEnabled && NyConfigV2.isDigitalWalletEnabled)
        // Reads the profile the fake server stored for this device, to check what start-up sent.
        val profile = java.net.URL(NyConfigV2.apiBaseUrl + "api/main/notify-profile/device-1").readText()
        // Every notification switch must have been sent as true, with no false anywhere in the
        // profile.
        assertTrue(profile, profile.contains("\"switchValue\":true") && !profile.contains("false"))
    }

    @Test
    fun backPressTwiceExitsAndUpdateResultMovesQueueOn() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        val main = activity.get()
        // The fake offers a newer version, which the update dialog's positive button should hand
        // to the update flow.
        val fake = FakeAppUpdateManager(main).apply { setUpdateAvailable(2) }
        main.appUpdateManager = fake
        (dialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertTrue(fake.isConfirmationDialogVisible)
        // onActivityResult is not public, so reflection calls it as if the update flow had
        // returned RESULT_OK.
        MainActivity::class.java.getDeclaredMethod("onActivityResult", Int::class.java, Int::class.java, Intent::class.java)
            .apply { isAccessible = true }.invoke(main, 108, Activity.RESULT_OK, null)
        settle()
        assertTrue(dialogText(), dialogText().contains("Special offer"))
        dialog().dismiss()
        // An expanded sidebar section is recorded so the test can check that destroying the
        // activity clears it.
        ResettableSidebarStatus.getInstance().expandedSections += "category"
        main.onBackPressedDispatcher.onBackPressed()
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressedDispatcher.onBackPressed()
        assertTrue(main.isFinishing)
        activity.destroy()
        // Destroy must reset the shared sidebar status.
        assertTrue(ResettableSidebarStatus.getInstance().expandedSections.isEmpty())
    }

    @Test
    fun queueWaitsForEveryCheckAndShowsOneAtATime() {
        // The controller is used on its own, with no activity, so only its queue logic is tested.
        val c = MainActivityActionController()
        val shown = mutableListOf<String>()
        c.showAppDisablePopupEvent.observeForever { shown += "disable" }
        c.notificationPermissionEvent.observeForever { shown += "notification" }
        c.addAction(MainPageActionType.NotificationPermission)
        c.addAction(MainPageActionType.AppDisable)
        // Every check except forced login is marked done, which must still keep the queue from
        // running.
        c.setEmployeeReferralCodeChecked(true); c.setAnnouncementChecked(true); c.setPopupAdChecked(true)
        c.setPromotionChecked(true); c.setWidgetActionChecked(true); c.setNotificationPermissionChecked(true)
        c.setMemberTierEventChecked(true); c.setVipMemberSettingChecked(true); c.setShopStatusChecked(true)
        c.runActions()
        // With one check still pending, runActions shows nothing.
        assertEquals(emptyList<String>(), shown)
        c.setForceLoginChecked(true)
        c.runActions()
        // A second runActions while a popup is showing must not show another.
        c.runActions()
        // AppDisable runs first although it was added second.
        assertEquals(listOf("disable"), shown)
        c.onActionFinished()
        // Finishing the current action runs the next queued one.
        assertEquals(listOf("disable", "notification"), shown)
        c.onActionFinished()
        // a resume clears its own checks only: the next popup waits for them again
        c.reset()
        c.addAction(MainPageActionType.AppDisable)
        c.runActions()
        // After reset the queued AppDisable must wait for the checks again, so nothing new is
        // shown.
        assertEquals(2, shown.size)
    }
}
