/*
 * Compose UI tests of RegistrationCampaignActivity against ShopServerRule's JSON data, which the
 * tests edit in place to change later server answers. open follows the app route, launches the
 * started intent with ActivityScenario, and waits for a first text. waitFor retries scrolling the
 * list tagged LIST_TAG to a text until it succeeds or TIMEOUT passes. ctaOf picks a button by its
 * label among nodes whose parent also holds the campaign title, which ties a button to its card.
 * campaignOrder reaches a promotion's first order in the server data, so a test can change or read
 * its registerStatus. The list has "Registered" and "Available" tabs and pages with "Load more".
 */
package com.torlanix.module.promotion.registration.ui

import android.app.Application
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.JsonObject
import com.torlanix.base.router.args.RegistrationCampaignArg
import com.torlanix.core.analytics.crashlytics.NyCrashlytics
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.routeargs.argsgen.registrationCampaign
import com.torlanix.testing.ShopServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class RegistrationCampaignActivityTest {

    @get:Rule
    val shop = ShopServerRule()

    /**
     * No activity is launched by the rule; open starts one through ActivityScenario.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Upper bound in milliseconds for each waitUntil.
     */
    private val TIMEOUT = 30_000L

    private val app: Application = ApplicationProvider.getApplicationContext()

    /** Opens the screen the way PromoteDetailFragment does, and waits for its first page. */
    private fun open(campaignType: String, firstText: String) {
        NyRouteDestinations.registrationCampaign(RegistrationCampaignArg(campaignType)).navigate(app)
        // nextStartedActivity is the intent navigate() started on the application, so the route's
        // extras reach the activity.
        ActivityScenario.launch<RegistrationCampaignActivity>(shadowOf(app).nextStartedActivity)
        waitFor(firstText)
    }

    /** Waits until the list holds [text], and scrolls to it. */
    private fun waitFor(text: String) = compose.waitUntil(TIMEOUT) { runCatching { scrollTo(text) }.isSuccess }

    private fun clickLoadMore() {
        // The "Load more" row sits at the end of the list, so it is scrolled into view before the
        // click.
        scrollTo("Load more")
        compose.onNodeWithText("Load more").performClick()
    }

    private fun scrollTo(text: String) = compose.onNodeWithTag(LIST_TAG).performScrollToNode(hasText(text))

    private fun ctaOf(title: String, cta: String) =
        compose.onAllNodes(hasText(cta) and hasParent(hasAnyChild(hasText(title)))).onFirst()

    private fun campaignOrder(promotionEngineId: Long): JsonObject =
        shop.server.data.getAsJsonObject("registrationCampaigns").getAsJsonArray("promotions")
            .map { it.asJsonObject }.first { it["promotionEngineId"].asLong == promotionEngineId }
            .getAsJsonArray("orders")[0].asJsonObject

    /**
     * True when no node currently shows the text.
     */
    private fun hasNoText(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()

    @Test
    fun routeOpensTabsThatPageRefreshAndSwitch() {
        open("Registered", "Members day campaign")
        compose.onNodeWithText("Registration campaigns").assertExists()
        // Only the Registered tab is open, and this Available campaign is not on it.
        assertTrue(hasNoText("Online campaign 1"))

        // registered elsewhere: a pull to refresh brings it in
        campaignOrder(2001).addProperty("registerStatus", "Registered")
        // A swipe down on the list starts the pull-to-refresh reload.
        compose.onNodeWithTag(LIST_TAG).performTouchInput { swipeDown() }
        waitFor("Store anniversary campaign")

        compose.onNodeWithText("Available").performClick()
        waitFor("Online campaign 1")
        clickLoadMore()
        // The footer text after the last page; Online campaign 12 must then be reachable.
        waitFor("No more campaigns")
        scrollTo("Online campaign 12")
    }

    @Test
    fun ctaFollowsStatusAndStartTime() {
        open("Registered", "Members day campaign")
        // Both status labels are shown on disabled buttons.
        ctaOf("Store anniversary campaign", "Selected").assertIsNotEnabled()
        ctaOf("Members day campaign", "Registered").assertIsNotEnabled()

        compose.onNodeWithText("Available").performClick()
        waitFor("Online campaign 1")
        clickLoadMore()
        waitFor("Spring preview campaign")
        // A campaign that has not started yet shows a disabled "Not open yet" button; it sits on
        // the second page.
        ctaOf("Spring preview campaign", "Not open yet").assertIsNotEnabled()
    }

    @Test
    fun registerOnlineAndInStoreOrders() {
        open("Available", "Online campaign 1")
        ctaOf("Online campaign 1", "Register now").performClick()
        compose.onNodeWithText("Register this order for the campaign?").assertExists()
        // the server answers once the test lets go of it
        synchronized(shop.server) {
            compose.onNodeWithText("Confirm").performClick()
            compose.onNodeWithText("Registering…").assertExists()
        }
        // A registered order leaves the Available tab, and the success toast follows.
        compose.waitUntil(TIMEOUT) { hasNoText("Online campaign 1") }
        assertEquals("Registration completed", ShadowToast.getTextOfLatestToast())

        scrollTo("Store anniversary campaign")
        ctaOf("Store anniversary campaign", "Register now").performClick()
        compose.onNodeWithText("Confirm").performClick()
        compose.waitUntil(TIMEOUT) { hasNoText("Store anniversary campaign") }
        // The second register must reach the server data itself.
        assertEquals("Registered", campaignOrder(2001)["registerStatus"].asString)

        compose.onNodeWithText("Registered").performClick()
        waitFor("Online campaign 1")
        // After registering, the card moves to the Registered tab with a disabled button.
        ctaOf("Online campaign 1", "Registered").assertIsNotEnabled()
    }

    @Test
    fun refusedRegisterStaysUnregisteredAndIsLogged() {
        open("Available", "Online campaign 1")
        // the order is gone on the server: it answers "unknown order"
        campaignOrder(1001).addProperty("tradesOrderGroupId", 9999)
        ctaOf("Online campaign 1", "Register now").performClick()
        compose.onNodeWithText("Confirm").performClick()
        // Idling inside the condition runs pending main-thread work, so the toast can appear while
        // polling.
        compose.waitUntil(TIMEOUT) { ShadowLooper.idleMainLooper(); ShadowToast.getTextOfLatestToast() != null }

        assertEquals("Registration failed, please try again", ShadowToast.getTextOfLatestToast())
        ctaOf("Online campaign 1", "Register now").assertExists()
        // The refused register leaves the server status unchanged.
        assertEquals("Available", campaignOrder(1001)["registerStatus"].asString)
        val logs = ShadowLog.getLogsForTag(NyCrashlytics.TAG).map { it.msg }
        // Expects Crashlytics log lines for the list load (success) and for the register call
        // (failure), plus a non-fatal entry.
        assertTrue(logs.any { it.startsWith("PromotionRegistration op=display-list[Online] ") && it.endsWith("success=true") })
        assertTrue(logs.any { it.startsWith("PromotionRegistration op=online-register ") && it.endsWith("success=false") })
        assertTrue(logs.contains("non-fatal: PromotionRegistration op=online-register failed"))
    }

    @Test
    fun cardOpensDetailOrPromotionPage() {
        open("Available", "Online campaign 1")
        compose.onNodeWithText("Online campaign 1").performClick()
        // Campaign 1001 opens the promotion detail link, and 1002 opens the plain promotion link.
        assertEquals("torlanix://promotion/1001/detail", shadowOf(app).nextStartedActivity.dataString)
        compose.onNodeWithText("Online campaign 2").performClick()
        assertEquals("torlanix://promotion/1002", shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun collectedPromotionsAreMarked() {
        // sale page 102 is in the member's collection (products.json)
        shop.server.data.getAsJsonObject("registrationCampaigns").getAsJsonArray("promotions")[0]
            .asJsonObject.addProperty("promotionEngineId", 102)
        open("Available", "Online campaign 1")
        compose.onNode(hasText("Collected") and hasParent(hasAnyChild(hasText("Online campaign 1")))).assertExists()
        // Exactly one "Collected" marker, so only the changed promotion matches the collection.
        assertTrue(compose.onAllNodesWithText("Collected").fetchSemanticsNodes().size == 1)
    }

    @Test
    fun emptyListSaysSo() {
        // An empty promotions array gives an empty first page.
        shop.server.data.getAsJsonObject("registrationCampaigns").add("promotions", com.google.gson.JsonArray())
        open("Available", "No campaigns")
        // The empty screen is expected to show this text on two nodes.
        assertEquals(2, compose.onAllNodesWithText("No campaigns").fetchSemanticsNodes().size)
    }
}
