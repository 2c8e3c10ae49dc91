package com.torlanix.module.promopopup.domain

import co.touchlab.kermit.Logger
import com.torlanix.core.model.promopopup.AudienceEntry
import com.torlanix.module.promopopup.PromoPopupRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Fills [cache] with the memberships it lacks, looked up from the server. */
class AudienceMembershipResolver(
    private val cache: AudienceMembershipCache,
    private val repository: PromoPopupRepository,
    private val scope: CoroutineScope,
) {

    /** Looks the entries up in parallel; a failed lookup leaves its membership unknown. */
    fun resolve(memberCode: String, entries: List<AudienceEntry>): Job = scope.launch {
        entries.distinct().filter { cache.get(memberCode, it) == null }.forEach { entry ->
            launch {
                runCatching { repository.fetchAudienceMembership(memberCode, entry) }
                    .onSuccess { cache.put(memberCode, entry, it) }
                    .onFailure { Logger.withTag("PromoPopup").w(it) { "audience $entry lookup failed" } }
            }
        }
    }
}
