/*
 * Drives the coupon screens end to end under Robolectric against the stub shop server from
 * ShopServerRule. Each test opens a route through NyRouteDestinations, turns the intent the app
 * started into an activity with Robolectric.buildActivity, and polls with waitFor until the
 * server's reply reaches the views. The helpers read the detail's status button, its description
 * rows and the latest dialog. take calls the coupon service directly, changing server state behind
 * a screen that is already open. A test that needs a member calls LoginStatusHelper.login before
 * opening a detail; otherwise the take goes through the real login screens.
 */
package com.torlanix.module.coupon

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torlanix.TorlaNixApp
import com.torlanix.base.views.custom.AutoAdvanceInputView
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.login.LoginStatusHelper
import com.torlanix.data.model.ecoupon.v2.CouponType
import com.torlanix.data.model.ecoupon.v2.CouponVerificationType
import com.torlanix.module.coupon.router.CouponOfflineUseActivityArgs
import com.torlanix.module.coupon.service.CouponMemberRequest
import com.torlanix.module.coupon.service.couponService
import com.torlanix.module.coupon.ui.CouponActivity
import com.torlanix.module.coupon.ui.main.CouponMainFragmentV2
import com.torlanix.module.coupon.ui.use.offline.CouponOfflineUseActivity
import com.torlanix.module.coupon.ui.use.offline.wrapper.CouponOfflineUseActivityInfo
import com.torlanix.module.coupon.ui.use.offline.wrapper.CouponOfflineUseDisplayData
import com.torlanix.module.login.LoginMainActivity
import com.torlanix.module.login.checksum.LoginChecksumFragment
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.routeargs.argsgen.couponOfflineUseActivity
import com.torlanix.routeargs.argsgen.toShopCouponDetail
import com.torlanix.stub.server.LoginEndpoints
import com.torlanix.testing.ShopServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class ShopCouponTest {
    /**
     * The rule provides the stub server every request goes to; the login test also reads that
     * server's recorded SMS through shop.server.
     */
    @get:Rule
    val shop = ShopServerRule()

    private val app = ApplicationProvider.getApplicationContext<TorlaNixApp>()

    /**
     * Tries up to 500 times. Each try first drains the main looper so posted UI updates land,
     * checks the condition, then sleeps 10 ms so background network work can finish. That gives
     * about 5 seconds of sleep before it fails with "timed out".
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    /** Opens the coupon detail route the way the app does and waits for the coupon. */
    private fun openDetail(couponId: Long): ActivityController<CouponActivity> {
        // Navigating on the application context only records the started intent.
        // shadowOf(app).nextStartedActivity hands that intent to buildActivity, and setup runs the
        // activity through create, start and resume.
        NyRouteDestinations.toShopCouponDetail(couponId).navigate(app)
        val controller = Robolectric.buildActivity(CouponActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        // The page counts as loaded once the progress bar is gone and the status button has text,
        // since the button gets its text only after the coupon arrives.
        waitFor { controller.get().findViewById<View>(R.id.coupon_progressbar).visibility == View.GONE && button(controller).text.isNotEmpty() }
        return controller
    }

    private fun button(controller: ActivityController<out android.app.Activity>) =
        controller.get().findViewById<Button>(R.id.coupon_detail_status_btn)

    /**
     * Each description row is an included layout that reuses the same inner TextView id, so the
     * include id picks the row first.
     */
    private fun content(controller: ActivityController<CouponActivity>, include: Int) = controller.get().findViewById<View>(include)
        .findViewById<TextView>(R.id.id_tv_coupon_item_description_content).text.toString()

    /**
     * Returns null when no dialog has been shown or the latest one is no longer showing, which
     * lets waitFor poll on it.
     */
    private fun dialogMessage() =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /**
     * Calls the service synchronously with shop id 1 and returns the server's ReturnCode string,
     * such as "Success", "RunOut" or "Expired", without going through the UI.
     */
    private fun take(couponId: Long, member: String) =
        couponService.instance.takeShopCoupon(1, couponId, CouponMemberRequest(member)).blockingGet().ReturnCode

    /**
     * Each call pops the next recorded intent, so two calls return different intents.
     */
    private fun startedActivity(from: android.app.Activity): Intent = shadowOf(from).nextStartedActivity

    @Test
    fun detailShowsTheServersCoupon() {
        // This stub serves coupon 102 with the VIP label, with no count limit and without a
        // comment row.
        val detail = openDetail(102)
        val activity = detail.get()
        assertEquals("Free coffee", activity.findViewById<TextView>(R.id.id_tv_coupon_detail_titlebar).text.toString())
        assertEquals("One free coffee, scanned at the till.", content(detail, R.id.id_inc_coupon_detail_item_explain))
        assertEquals("2026/01/01 - 2099/12/31", content(detail, R.id.id_inc_coupon_detail_item_collect))
        assertEquals("Usable for 30 days from taking", content(detail, R.id.id_inc_coupon_detail_item_expire))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.id_tv_coupon_vip).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.id_tv_coupon_count).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.id_inc_coupon_detail_item_comment).visibility)
        assertEquals("Take coupon", button(detail).text.toString())
    }

    @Test
    fun takingLoggedOutGoesThroughLoginThenTakes() {
        // Nobody is logged in, so clicking the take button has to open login first.
        val detail = openDetail(101)
        assertEquals("Limited to 50 coupons", detail.get().findViewById<TextView>(R.id.id_tv_coupon_count).text.toString())
        button(detail).performClick()
        // The click started LoginMainActivity. Pausing the detail now and resuming it later
        // follows the lifecycle it would see while behind the login screen.
        val login = Robolectric.buildActivity(LoginMainActivity::class.java, startedActivity(detail.get())).setup().get()
        detail.pause()
        // Waits for the country code to read +886 before typing, because the code is sent to that
        // country code and phone.
        waitFor { login.findViewById<TextView>(R.id.login_country_code).text == "+886" }
        login.findViewById<EditText>(R.id.login_phone).setText("912000111")
        login.findViewById<View>(R.id.login_send_code).performClick()
        waitFor { login.supportFragmentManager.findFragmentById(R.id.login_fragment_container) is LoginChecksumFragment }
        // The stub records every message it sends per country code and phone, and the latest one
        // holds the current code.
        val sms = LoginEndpoints.state(shop.server).sentMessages("886", "912000111").last()
        // The regex takes the first four digits, allowing one space between any two of them, and
        // then strips the spaces; for example "12 34" becomes "1234".
        login.findViewById<AutoAdvanceInputView>(R.id.id_et_checksum).setText(Regex("\\d(\\s?\\d){3}").find(sms)!!.value.replace(" ", ""))
        login.findViewById<View>(R.id.id_btn_next).performClick()
        // Once login finishes the member is logged in. Resuming the detail then completes the
        // take, which changes the button to "Use coupon".
        waitFor { login.isFinishing }
        detail.resume()
        waitFor { button(detail).text == "Use coupon" }
        assertEquals("Coupon taken", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun takenAppCouponConfirmsThenOpensOfflineUseWhichRedeemsAndGoesBackToTheList() {
        // Logging in directly skips the login screens, so the first click takes the coupon at
        // once.
        LoginStatusHelper.login("M0001")
        val detail = openDetail(101)
        button(detail).performClick()
        waitFor { button(detail).text == "Use coupon" }
        button(detail).performClick()
        // Using coupon 101 asks for confirmation before the offline-use screen opens.
        assertTrue(dialogMessage()!!.startsWith("Show this to the store clerk"))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling delivers the click's result, so the offline-use intent has been started before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle()
        val use = Robolectric.buildActivity(CouponOfflineUseActivity::class.java, startedActivity(detail.get())).setup()
        val activity = use.get()
        waitFor { activity.couponOfflineUseView.codeView.text.isNotEmpty() }
        assertEquals("TX100010000", activity.couponOfflineUseView.codeView.text.toString())
        assertTrue(activity.couponOfflineUseView.statusView.text.startsWith("Used on"))
        // While resumed, the offline-use screen sets full brightness so the code can be scanned;
        // after the pause the window is back to the system default.
        assertEquals(1f, activity.window.attributes.screenBrightness)
        use.pause()
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, activity.window.attributes.screenBrightness)
        // Back after a redemption shows a toast and opens the coupon list.
        activity.findViewById<View>(R.id.coupon_offline_use_back_button).performClick()
        assertEquals("Coupon used", ShadowToast.getTextOfLatestToast())
        val list = Robolectric.buildActivity(CouponActivity::class.java, startedActivity(activity)).setup().get()
        assertTrue(list.supportFragmentManager.findFragmentById(R.id.coupon_fragment_container) is CouponMainFragmentV2)
        // The list loads asynchronously, so texts searches the whole container tree for the used
        // coupon's row.
        waitFor { list.findViewById<View>(R.id.coupon_fragment_container).let { root -> texts(root).any { it.startsWith("Store NT\$100 · Used") } } }
    }

    @Test
    fun posScanCouponOpensTheBarcodeStraightAway() {
        // Coupon 102 is the POS-scan case. The second click opens offline use with no confirmation
        // dialog, and back only finishes the screen.
        LoginStatusHelper.login("M0001")
        val detail = openDetail(102)
        button(detail).performClick()
        waitFor { button(detail).text == "Use coupon" }
        button(detail).performClick()
        val use = Robolectric.buildActivity(CouponOfflineUseActivity::class.java, startedActivity(detail.get())).setup().get()
        waitFor { use.couponOfflineUseView.codeView.text.isNotEmpty() }
        assertEquals("Show this barcode to the store clerk", use.couponOfflineUseView.statusView.text.toString())
        assertEquals(View.VISIBLE, use.couponOfflineUseView.qrCodeView.visibility)
        use.findViewById<View>(R.id.coupon_offline_use_back_button).performClick()
        assertTrue(use.isFinishing)
    }

    @Test
    fun shareSendsTheCouponsLink() {
        val detail = openDetail(101)
        // Idling first lets the toolbar menu be ready before the share item is triggered.
        shadowOf(Looper.getMainLooper()).idle()
        // performIdentifierAction returns true only when an item with that id exists and its
        // action was performed.
        assertTrue(detail.get().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_share, 0))
        val chooser = startedActivity(detail.get())
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text is the shop name and coupon title on one line, then the detail URL built
        // from the configured API base URL, with shopId 1.
        assertEquals("TorlaNix Shop: Store NT\$100\n${NyConfigV2.apiBaseUrl}v2/coupon/detail/101?shopId=1", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun takeTwiceRunOutAndExpiredSaySo() {
        LoginStatusHelper.login("M0001")
        // Runs three scenarios in turn; in each, the screen is opened before the server state is
        // changed underneath it.
        val twice = openDetail(101)
        // Taking 101 for M0001 behind the open screen means the click then hits a coupon the
        // member already holds.
        assertEquals("Success", take(101, "M0001"))
        button(twice).performClick()
        waitFor { button(twice).text == "You have already taken this coupon" }
        assertFalse(button(twice).isEnabled)

        val runOut = openDetail(103)
        // After M0003 takes 103, a take for M0001 returns "RunOut", so in this stub one taken copy
        // exhausts coupon 103.
        assertEquals("Success", take(103, "M0003"))
        button(runOut).performClick()
        waitFor {
            ShadowDialog.getLatestDialog()?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text == "All of these coupons have been taken"
        }
        assertFalse(button(runOut).isEnabled)
        assertEquals("RunOut", take(103, "M0001"))

        LoginStatusHelper.login("M0002")
        // Coupon 104 already shows Expired with a disabled button before any click, and the server
        // also answers "Expired".
        val expired = openDetail(104)
        assertEquals("Expired", button(expired).text.toString())
        assertFalse(button(expired).isEnabled)
        assertEquals("Expired", take(104, "M0002"))
    }

    /** Opens offline use of the member's copy [userCouponId] of [couponId] and returns the error dialog's text. */
    private fun offlineUseError(couponId: Long, userCouponId: Long, type: CouponVerificationType): String {
        // Builds the route args directly with Store type and short display strings the checks
        // never read. Only the error the server returns for this copy matters here.
        val info = CouponOfflineUseActivityInfo(couponId, userCouponId, CouponType.Store, null, type, false)
        val data = CouponOfflineUseDisplayData("t", "n", "d", "s", "p")
        NyRouteDestinations.couponOfflineUseActivity(CouponOfflineUseActivityArgs(info, data)).navigate(app)
        Robolectric.buildActivity(CouponOfflineUseActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        waitFor { dialogMessage() != null }
        // Dismisses the dialog so that the next call's dialogMessage finds only its own dialog.
        return dialogMessage()!!.also { ShadowDialog.getLatestDialog().dismiss() }
    }

    @Test
    fun offlineUseErrorCodesShowTheirDialogs() {
        LoginStatusHelper.login("M0001")
        // Each coupon and copy id pair makes the stub return a different error, and the expected
        // string is the message the screen shows for it.
        assertEquals("This coupon's use period has ended.", offlineUseError(104, 9001, CouponVerificationType.App))
        assertEquals("This coupon can't be used with this version of the app.", offlineUseError(105, 9002, CouponVerificationType.Unknown))
        assertEquals("System error, please try again later.(S-106)", offlineUseError(106, 9003, CouponVerificationType.POSScan))
        assertEquals("This coupon is not in your collection.", offlineUseError(103, 9004, CouponVerificationType.App))
        // Pointing the API at an unreachable address makes the load itself fail. The screen then
        // shows a retry dialog instead of a server message.
        NyConfigV2.apiBaseUrl = "http://127.0.0.1:1/"
        assertEquals("Couldn't load the coupon.", offlineUseError(101, 1, CouponVerificationType.App))
        // This dialog is a framework AlertDialog, unlike the appcompat ones elsewhere, so it is
        // cast to android.app.AlertDialog.
        val retry = (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals("Retry", retry.text)
    }

    /**
     * Collects the text of every TextView in depth-first order, hidden ones included, so a row can
     * be found anywhere in the tree.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
