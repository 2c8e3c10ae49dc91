/*
 * Drives the SMS verification-code page of the login flow under Robolectric against the stub
 * server. The server's LoginEndpoints state records each message sent to a phone and each member
 * it creates. openCodePage starts LoginMainActivity, waits for +886, lets the test adjust the view
 * model or the server rules, sends a code, and waits for LoginChecksumFragment. After that, view
 * looks up ids inside whichever fragment is current. Timers such as the resend countdown are
 * advanced with idleFor on the main looper instead of real sleeps. The market setting is global,
 * so it is set back to TW after every test.
 */
package com.torlanix.module.login

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.linecorp.linesdk.auth.LineLoginApi
import com.torlanix.base.views.custom.AutoAdvanceInputView
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.login.LoginStatusHelper
import com.torlanix.core.shared.preferences.login.LoginPhoneShareprefs
import com.torlanix.module.login.checksum.LoginChecksumFragment
import com.torlanix.stub.server.LoginEndpoints
import com.torlanix.testing.ShopServerRule
import com.torlanix.web.WebActivity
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
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(AndroidJUnit4::class)
class LoginChecksumFragmentTest {
    @get:Rule
    val shop = ShopServerRule()

    /**
     * openCodePage sets this, so every test has to call it before page or view is used.
     */
    private lateinit var activity: LoginMainActivity

    @After
    fun resetMarket() = NyConfigV2.setMarket("TW")

    private fun waitFor(condition: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    /**
     * Finds the fragment in the container on every call, so after a fragment swap the lookups
     * reach the new page.
     */
    private fun page() = activity.supportFragmentManager.findFragmentById(R.id.login_fragment_container)!!.requireView()

    private fun <T : View> view(id: Int): T = page().findViewById(id)

    /** Opens the login flow, sends a code to +886 [phone] and waits for the code page. */
    private fun openCodePage(phone: String, beforeSend: (LoginMainActivityViewModel) -> Unit = {}) {
        activity = Robolectric.buildActivity(LoginMainActivity::class.java).setup().get()
        waitFor { view<TextView>(R.id.login_country_code).text == "+886" }
        // Runs after the first page is shown but before the code is sent, so any change made here
        // applies to the send and everything after it.
        beforeSend(ViewModelProvider(activity)[LoginMainActivityViewModel::class.java])
        view<EditText>(R.id.login_phone).setText(phone)
        view<View>(R.id.login_send_code).performClick()
        waitFor { activity.supportFragmentManager.findFragmentById(R.id.login_fragment_container) is LoginChecksumFragment }
    }

    private fun messages(phone: String) = LoginEndpoints.state(shop.server).sentMessages("886", phone)

    /**
     * Takes four digits with optional single spaces between them and removes the spaces; "5 6 7 8"
     * becomes "5678".
     */
    private fun codeOf(message: String) = Regex("\\d(\\s?\\d){3}").find(message)!!.value.replace(" ", "")

    private fun submit(code: String) {
        view<AutoAdvanceInputView>(R.id.id_et_checksum).setText(code)
        view<View>(R.id.id_btn_next).performClick()
    }

    /**
     * Casts to the appcompat AlertDialog and fails on any other dialog type, so callers first wait
     * until the right dialog is showing.
     */
    private fun latestButton(which: Int) = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which)

    @Test
    fun shortOrWrongCodeStaysRightCodeRegistersAndCompletesLogin() {
        openCodePage("912345678")
        assertEquals("The verification code was sent to +886 912345678", view<TextView>(R.id.id_tv_phone_num).text.toString())
        val code = codeOf(messages("912345678").last())
        view<AutoAdvanceInputView>(R.id.id_et_checksum).setText("123")
        // With only three digits entered, Next stays disabled, so the code length is checked
        // before any request is made.
        assertFalse(view<View>(R.id.id_btn_next).isEnabled)

        // Adds one to the first digit, wrapping 9 to 0, so the code keeps its length but is wrong;
        // for example "4821" becomes "5821".
        submit(((code[0] - '0' + 1) % 10).toString() + code.substring(1))
        waitFor { view<View>(R.id.progressbar).visibility == View.GONE }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The error message is the input view's second child, checked after one second of looper
        // time has passed.
        val error = view<AutoAdvanceInputView>(R.id.id_et_checksum).getChildAt(1) as TextView
        assertEquals("Wrong verification code.", error.text.toString())

        submit(code)
        // A correct code logs the member in and then shows a dialog; pressing its negative button
        // finishes the activity.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true && LoginStatusHelper.isLoggedIn() }
        latestButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        assertEquals("912345678", LoginPhoneShareprefs(activity).cellPhone)
        // The stub registered this new phone as member M0002.
        assertEquals("M0002", LoginEndpoints.state(shop.server).member("886", "912345678").get("memberCode").asString)
    }

    @Test
    fun resendCountsDownCoolsDownAndFallsBackToCallAtTheSmsLimit() {
        openCodePage("912345678")
        val tip = view<TextView>(R.id.id_tv_no_receive_sms)
        // The "didn't receive" tip is disabled right after sending and becomes enabled once 16
        // seconds of looper time have passed.
        assertFalse(tip.isEnabled)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        assertTrue(tip.isEnabled)
        tip.performClick()
        val sms = view<TextView>(R.id.resend_sms_btn)
        // Each confirmed resend shows a toast and starts a 30-second cooldown, which 31 seconds of
        // looper time clears.
        repeat(2) {
            sms.performClick()
            latestButton(AlertDialog.BUTTON_POSITIVE).performClick()
            waitFor { !sms.isEnabled }
            assertEquals("A new verification code has been sent", ShadowToast.getTextOfLatestToast())
            assertEquals("Send again in 30 s", view<TextView>(R.id.current_status_tip).text.toString())
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
            assertTrue(sms.isEnabled)
        }
        // Three messages in total: the first SMS plus two resends.
        assertEquals(3, messages("912345678").size)
        // The third resend reaches the stub's SMS limit, and the follow-up dialog offers a voice
        // call instead.
        sms.performClick()
        latestButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).text == "Call me" }
        latestButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The stub records the call as a fourth message carrying the code, so it can be submitted
        // just like an SMS code.
        waitFor { messages("912345678").size == 4 && ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(messages("912345678").last().startsWith("Voice call"))
        assertFalse(sms.isEnabled)
        submit(codeOf(messages("912345678").last()))
        waitFor { LoginStatusHelper.isLoggedIn() }
    }

    @Test
    fun myMarketHidesCallAndSendsToCustomerServiceAtTheSmsLimit() {
        // In the MY market the dial button is gone, and the limit dialog offers customer service
        // instead of a call.
        NyConfigV2.setMarket("MY")
        openCodePage("912345678")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        view<View>(R.id.id_tv_no_receive_sms).performClick()
        assertEquals(View.GONE, view<View>(R.id.resend_dial_btn).visibility)
        val sms = view<TextView>(R.id.resend_sms_btn)
        repeat(2) {
            sms.performClick()
            latestButton(AlertDialog.BUTTON_POSITIVE).performClick()
            waitFor { !sms.isEnabled }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        }
        sms.performClick()
        latestButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).text == "Customer service" }
        latestButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Customer service opens in WebActivity.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, started.component!!.className)
        assertEquals("No more codes can be sent to this phone today", view<TextView>(R.id.current_status_tip).text.toString())
    }

    @Test
    fun expiredCodeEndsBackAtTheLoginPage() {
        // A negative code lifetime makes the code expire as soon as it is issued, so submitting it
        // fails.
        openCodePage("912345678") { LoginEndpoints.state(shop.server).rules.addProperty("codeTtlSeconds", -1) }
        submit(codeOf(messages("912345678").last()))
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        latestButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Confirming the expiry dialog returns the flow to LoginMainFragment.
        waitFor { activity.supportFragmentManager.findFragmentById(R.id.login_fragment_container) is LoginMainFragment }
    }

    @Test
    fun codeIsFilledFromTheConsentedSms() {
        openCodePage("912345678")
        // Simulates the SMS Retriever consent broadcast; the consent intent it carries is what the
        // fragment starts for a result.
        activity.sendBroadcast(
            Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, Intent("consent")),
        )
        shadowOf(Looper.getMainLooper()).idle()
        val consent = shadowOf(activity).nextStartedActivityForResult.intent
        // Returning RESULT_OK with the SMS text acts as the user allowing the read, and the
        // fragment fills the code from that text.
        shadowOf(activity).receiveResult(
            consent,
            Activity.RESULT_OK,
            Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, messages("912345678").last()),
        )
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(codeOf(messages("912345678").last()), view<AutoAdvanceInputView>(R.id.id_et_checksum).getText())
        assertTrue(view<View>(R.id.id_btn_next).isEnabled)
    }

    @Test
    fun finishThenBindLineSendsOptInsBindsCouponsAndStartsLineSignIn() {
        // With isBindLine set, the page shows the opt-in group and the finish-and-bind button used
        // below.
        openCodePage("955000111") { it.isBindLine = true }
        page().findViewById<View>(R.id.options_check_group).let { group ->
            assertEquals(View.VISIBLE, group.visibility)
            // option_all checks every opt-in, and the stub then stores email, SMS and push opt-in
            // all as true.
            group.findViewById<CheckBox>(R.id.option_all).isChecked = true
        }
        view<AutoAdvanceInputView>(R.id.id_et_checksum).setText(codeOf(messages("955000111").last()))
        view<View>(R.id.id_btn_finish_and_bind_line).performClick()
        // A coupon-binding dialog with its own layout comes first; after its positive button, an
        // AlertDialog follows.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.login_coupon_binding_dialog_positive_btn) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.login_coupon_binding_dialog_positive_btn).performClick()
        waitFor { ShadowDialog.getLatestDialog() is AlertDialog }
        latestButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // After the negative button, the activity starts LINE sign-in with
        // LineLoginApi.ACTION_LOGIN.
        assertEquals(LineLoginApi.ACTION_LOGIN, shadowOf(activity).nextStartedActivity.action)
        val member = LoginEndpoints.state(shop.server).member("886", "955000111")
        assertTrue(member.get("emailOptIn").asBoolean && member.get("smsOptIn").asBoolean && member.get("pushOptIn").asBoolean)
        // The stub stores the bound coupon on the member as LINE100.
        assertEquals("LINE100", member.getAsJsonArray("coupons")[0].asString)
    }
}
