/*
 * Estimates the device clock offset from one server time fetch. It records device timestamps
 * before and after the request and passes them to offsetFromRoundTrip.
 */
package com.garmenix.project.data.time

import com.garmenix.project.domain.repositories.supabase.SyncChangeRepository
import com.garmenix.project.domain.time.TrustedClock
import com.garmenix.project.domain.time.offsetFromRoundTrip
import com.garmenix.project.domain.utils.DataResult
import kotlin.time.Clock
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

private val MAX_ROUND_TRIP = 10.seconds

class SupabaseTrustedClock(
    private val syncChangeRepository: SyncChangeRepository,
) : TrustedClock {

    override suspend fun measureOffset(): Duration? {
        val clientBefore = Clock.System.now()
        val result = syncChangeRepository.fetchServerNow()
        val clientAfter = Clock.System.now()

        if (result !is DataResult.Success) return null
        // Returns null for a failed fetch or for a round trip longer than MAX_ROUND_TRIP, for
        // example 12 seconds between the two timestamps.
        if (clientAfter - clientBefore > MAX_ROUND_TRIP) return null

        return offsetFromRoundTrip(clientBefore, result.data, clientAfter)
    }
}
