/*
 * Checks ClockGuard against a server whose clock runs a set skew ahead of this machine's. The
 * guard is built from an SdkTrustedClock over a TrustedTimeClock and a SupabaseTrustedClock, both
 * reading that same server time. A ten-minute skew must end as Wrong, with an offset near ten
 * minutes, and must leave OraClock reporting server time; no skew must stay Ok.
 */
package com.garmenix.project.data.time

import com.garmenix.project.domain.repositories.supabase.SyncChangeRepository
import com.garmenix.project.domain.time.ClockStatus
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import com.trustedtime.TrustedTimeClock
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue
import kotlin.time.Clock
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlin.time.Instant
import kotlinx.coroutines.runBlocking

class ClockGuardTest {
    /** The backend's clock, [skew] ahead of this machine's. */
    private class Server(private val skew: Duration) : SyncChangeRepository {
        override suspend fun fetchServerNow(): DataResult<Instant> = DataResult.Success(Clock.System.now() + skew)
        override suspend fun hasChangesSince(table: String, businessId: String, since: Instant): DataResult<Boolean> =
            DataResult.Success(true)
    }

    private fun guard(skew: Duration): ClockGuard {
        val server = Server(skew)
        // The cast holds because this server's fetchServerNow always returns Success.
        val trustedTime = TrustedTimeClock({ (server.fetchServerNow() as DataResult.Success).data })
        return ClockGuard(SdkTrustedClock(trustedTime, SupabaseTrustedClock(server)), trustedTime)
    }

    /**
     * Clears OraClock's trusted source after each test, since a Wrong check leaves OraClock
     * running on server time.
     */
    @AfterTest
    fun resetClock() = OraClock.useTrustedSource { null }

    @Test
    fun `a device clock ten minutes behind the server is flagged, and the app then runs on server time`() = runBlocking {
        val guard = guard(10.minutes)
        guard.check()

        val status = assertIs<ClockStatus.Wrong>(guard.status.value)
        // Five seconds of slack covers the time that passes between the server read and these
        // clock reads.
        assertTrue((status.offset - 10.minutes).absoluteValue < 5.seconds, "offset ${status.offset}")
        assertTrue((OraClock.now() - Clock.System.now() - 10.minutes).absoluteValue < 5.seconds)
    }

    @Test
    fun `a device clock that agrees with the server stays Ok`() = runBlocking {
        val guard = guard(Duration.ZERO)
        guard.check()
        assertEquals(ClockStatus.Ok, guard.status.value)
    }
}
