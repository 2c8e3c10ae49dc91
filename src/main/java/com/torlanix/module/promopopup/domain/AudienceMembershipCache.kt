/*
 * Keeps audience lookups in memory for the process, keyed by member code and audience entry.
 */
package com.torlanix.module.promopopup.domain

import com.torlanix.core.model.promopopup.AudienceEntry
import com.torlanix.core.model.promopopup.AudienceMembership
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton

/** Memberships looked up in this process, per member and audience listing. */
@Singleton
class AudienceMembershipCache @Inject constructor() {

    /**
     * Concurrent map, so lookups launched in parallel can put at once. Keys rely on
     * AudienceEntry's equals and hashCode, and nothing is ever removed.
     */
    private val memberships = ConcurrentHashMap<Pair<String, AudienceEntry>, AudienceMembership>()

    fun get(memberCode: String, entry: AudienceEntry): AudienceMembership? = memberships[memberCode to entry]

    fun put(memberCode: String, entry: AudienceEntry, membership: AudienceMembership) {
        // A later put for the same member and entry replaces the earlier result.
        memberships[memberCode to entry] = membership
    }
}
