/*
 * Robolectric tests for the login module's puzzle captcha popup and phone input repository, run
 * against the ShopServerRule test server. solve opens the popup in a fresh LoginMainActivity and
 * idles the main looper so the fragment and its WebView exist. It then takes the bridge registered
 * on that WebView, passes it a result JSON as page script would, idles again, and checks the popup
 * is gone. It returns whatever the result callback captured. The recreate test shows the popup,
 * recreates the activity, and expects only LoginMainFragment to remain.
 */
package com.torlanix.module.login

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torlanix.core.web.core.NyWebController
import com.torlanix.core.web.jsievent.appinfo.PuzzleRequiredInfo
import com.torlanix.module.login.phoneinput.PhoneNumberInputRepository
import com.torlanix.module.login.puzzlecaptcha.PuzzleBridge
import com.torlanix.module.login.puzzlecaptcha.PuzzleCaptchaWebViewPopup
import com.torlanix.testing.ShopServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class PuzzleCaptchaAndPhoneInputTest {
    @get:Rule
    val shop = ShopServerRule()

    /**
     * Depth-first search of the view tree that returns the first WebView found, or null when no
     * descendant is one.
     */
    private fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Returns the (success, challenge, validate) triple that the result callback received, or null
     * if the callback never ran.
     */
    private fun solve(resultJson: String): Triple<Boolean, String, String>? {
        val activity = Robolectric.buildActivity(LoginMainActivity::class.java).setup().get()
        var result: Triple<Boolean, String, String>? = null
        PuzzleCaptchaWebViewPopup.show(
            activity.supportFragmentManager,
            { success, challenge, validate -> result = Triple(success, challenge, validate) },
            { PuzzleRequiredInfo(7, "zh-TW") },
        )
        // Runs pending main-thread work so the popup fragment and its view exist before the
        // lookups below.
        shadowOf(Looper.getMainLooper()).idle()
        val popup = activity.supportFragmentManager.findFragmentByTag(PuzzleCaptchaWebViewPopup.TAG)!!
        val webView = findWebView(popup.requireView())!!
        // The expected URL is built from the test server's base URL, so the popup must load
        // captcha/puzzle from the configured shop host.
        assertEquals(shop.server.baseUrl() + "captcha/puzzle", shadowOf(webView).lastLoadedUrl)
        val bridge = shadowOf(webView).getJavascriptInterface(NyWebController.BRIDGE_NAME) as PuzzleBridge
        assertEquals("{\"shopId\":7,\"locale\":\"zh-TW\"}", bridge.getAppInfo())
        // Called directly, as the page's script would; the following idle runs the resulting
        // main-thread work so the null check can see the popup removed.
        bridge.onPuzzleResult(resultJson)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag(PuzzleCaptchaWebViewPopup.TAG))
        return result
    }

    @Test
    fun puzzleHandsBackChallengeAndValidateOrFailure() {
        assertEquals(Triple(true, "ch-1", "va-1"), solve("{\"success\":true,\"challenge\":\"ch-1\",\"validate\":\"va-1\"}"))
        // A failure JSON with no challenge or validate fields is expected to reach the callback as
        // empty strings.
        assertEquals(Triple(false, "", ""), solve("{\"success\":false}"))
    }

    @Test
    fun puzzleRecreatedWithoutItsCallbacksClosesInsteadOfCrashing() {
        val controller = Robolectric.buildActivity(LoginMainActivity::class.java).setup()
        // No-op callbacks; only the popup's behaviour after recreation matters here.
        PuzzleCaptchaWebViewPopup.show(controller.get().supportFragmentManager, { _, _, _ -> }, { PuzzleRequiredInfo(7, "zh-TW") })
        shadowOf(Looper.getMainLooper()).idle()
        // recreate() destroys and rebuilds the activity, and its fragment manager restores the
        // popup without the lambdas passed to show.
        val activity = controller.recreate().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The popup closed itself; the login page stays shown.
        assertEquals(listOf(LoginMainFragment::class.java), activity.supportFragmentManager.fragments.map { it.javaClass })
    }

    @Test
    fun phoneInputGetsTheShopsCountryCodesAndTheLocale() {
        val repository = PhoneNumberInputRepository(ApplicationProvider.getApplicationContext())
        // blockingFirst waits for the first emission; the codes must arrive in the server's listed
        // order.
        val codes = repository.fetchCountryProfileList().blockingFirst().countryProfileList.map { it.code }
        assertEquals(listOf("886", "60", "852"), codes)
        // Only the "en" prefix is asserted, so any region suffix passes.
        assertTrue(repository.getLocale().startsWith("en"))
    }
}
