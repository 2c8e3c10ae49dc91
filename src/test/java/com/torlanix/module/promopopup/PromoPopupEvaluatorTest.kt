/*
 * Unit tests of how PromoPopupEvaluator picks the campaign to show, using an in-memory Repository
 * whose daily counts and audience lookups are fixed for each test. evaluate runs the suspend
 * evaluator at a fixed time and returns the chosen campaign id, or null. A non-empty memberCode
 * stands for a logged-in member. The evaluator and the AudienceMembershipResolver in the third
 * test share one AudienceMembershipCache, so memberships resolved there change later evaluate
 * results. By default a campaign starts one millisecond before now, ends one millisecond after,
 * and has a limit of 1.
 */
package com.torlanix.module.promopopup

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torlanix.core.model.promopopup.AudienceEntry
import com.torlanix.core.model.promopopup.AudienceMembership
import com.torlanix.core.model.promopopup.PopupCampaign
import com.torlanix.core.model.promopopup.PopupConfig
import com.torlanix.module.promopopup.domain.AudienceMembershipCache
import com.torlanix.module.promopopup.domain.AudienceMembershipResolver
import com.torlanix.module.promopopup.domain.PromoPopupEvaluator
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class PromoPopupEvaluatorTest {

    /** Impressions already shown today; audience 8 lists M1 only, audience 9's lookup fails. */
    private class Repository(val total: Int, val perCampaign: Map<Long, Int> = emptyMap()) : PromoPopupRepository {
        /**
         * Starts and stays null; the tests hand the config to evaluate directly.
         */
        override val popupConfigFlow = MutableStateFlow<PopupConfig?>(null)
        /**
         * The date is ignored, so every day reports the same total.
         */
        override suspend fun getImpressionCount(date: String) = total
        /**
         * Campaigns missing from perCampaign count as zero impressions today.
         */
        override suspend fun getCampaignImpressionCount(campaignId: Long, date: String) = perCampaign[campaignId] ?: 0
        override suspend fun recordImpression(campaignId: Long, date: String) = Unit
        /**
         * Audience 9 always throws; every other audience reports membership only for member code
         * "M1".
         */
        override suspend fun fetchAudienceMembership(memberCode: String, audienceEntry: AudienceEntry) =
            if (audienceEntry.audienceId == 9L) throw IOException("down") else AudienceMembership(memberCode == "M1")
    }

    /**
     * Fixed epoch milliseconds, so campaign start and end times are deterministic.
     */
    private val now = 1_750_000_000_000
    /**
     * JUnit creates a new test-class instance for each test, so every test starts with an empty
     * cache.
     */
    private val cache = AudienceMembershipCache()
    private val evaluator = PromoPopupEvaluator(cache)

    /**
     * The default end of now + 1 keeps a campaign running; a non-null audience id is wrapped in an
     * AudienceEntry.
     */
    private fun campaign(id: Long, end: Long = now + 1, limit: Int = 1, audience: Long? = null) =
        PopupCampaign(id, "c$id", "slot", null, now - 1, end, limit, audience?.let { AudienceEntry(it, 1) })

    private fun evaluate(
        config: PopupConfig?,
        repository: Repository = Repository(0),
        foreground: Boolean = true,
        memberCode: String = "",
    ) = runBlocking {
        // The logged-in flag is derived from the member code, so an empty code also means no
        // member.
        evaluator.evaluate(config, repository, foreground, memberCode.isNotEmpty(), memberCode, now)?.id
    }

    @Test
    fun nothingInTheBackgroundWithoutConfigOrPastTheDailyLimit() {
        val config = PopupConfig(2, listOf(campaign(1)))
        assertEquals(1L, evaluate(config))
        assertNull(evaluate(config, foreground = false))
        assertNull(evaluate(null))
        assertNull(evaluate(config, Repository(2)))
    }

    @Test
    fun endedAndCappedCampaignsAreSkipped() {
        val config = PopupConfig(5, listOf(campaign(1, end = now), campaign(2, limit = 2), campaign(3)))
        // Campaign 1 ends exactly at now, so an end equal to now counts as ended. Campaign 2 has
        // used both of its 2 shows. That leaves campaign 3, while the total of 2 stays under 5.
        assertEquals(3L, evaluate(config, Repository(2, mapOf(2L to 2))))
    }

    @Test
    fun audienceCampaignsNeedALoggedInMemberWhoseMembershipIsResolved() {
        val config = PopupConfig(5, listOf(campaign(1, audience = 9), campaign(2, audience = 8), campaign(3)))
        // With no member, audience campaigns 1 and 2 are passed over and campaign 3, which has no
        // audience, is chosen.
        assertEquals(3L, evaluate(config))
        // Nothing has been resolved into the cache yet, so even M1 cannot qualify for audience 8.
        assertEquals(3L, evaluate(config, memberCode = "M1"))

        // With SupervisorJob, a failing child job does not cancel the scope's other jobs.
        val resolver = AudienceMembershipResolver(cache, Repository(0), CoroutineScope(SupervisorJob() + Dispatchers.IO))
        runBlocking {
            // mapNotNull keeps the audiences of campaigns 1 and 2; join waits for the lookups
            // before the assertions read the cache.
            resolver.resolve("M1", config.campaigns.mapNotNull { it.audience }).join()
            resolver.resolve("M2", config.campaigns.mapNotNull { it.audience }).join()
        }
        // audience 9 stays unknown after its failed lookup; only M1 is in audience 8
        assertEquals(2L, evaluate(config, memberCode = "M1"))
        // M2 is not in audience 8 and audience 9 is still unknown, so campaign 3 is chosen.
        assertEquals(3L, evaluate(config, memberCode = "M2"))
        // A filled cache still gives nothing to a caller who is not logged in.
        assertEquals(3L, evaluate(config))
    }
}
