// Stand-in for the com.trustedtime library, which no registry serves. Only the members the
// project calls are here. Trusted time comes from the backend's `ora_server_now` RPC: sync()
// measures the offset between the server clock and this machine's clock over one round trip.
package com.trustedtime

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.postgrest
import kotlin.time.Clock
import kotlin.time.Duration
import kotlin.time.Instant

/** Where [TrustedTimeClock.now] takes its time from. */
enum class TimeSource { TRUSTED, DEVICE }

/**
 * A clock corrected by the offset measured against [serverNow]. Until a sync succeeds it reports
 * [TimeSource.DEVICE] and gives the device time.
 */
open class TrustedTimeClock(
    private val serverNow: suspend () -> Instant,
    private val deviceClock: Clock = Clock.System,
) {
    @Volatile
    private var offset: Duration? = null

    fun timeSource(): TimeSource = if (offset != null) TimeSource.TRUSTED else TimeSource.DEVICE

    fun now(): Instant = deviceClock.now() + (offset ?: Duration.ZERO)

    /** Reads the server time once; a failed read leaves the last measured offset in place. */
    suspend fun sync() {
        val before = deviceClock.now()
        val server = runCatching { serverNow() }.getOrNull() ?: return
        val after = deviceClock.now()
        // The server read is placed at the middle of the round trip.
        offset = server - (before + (after - before) / 2)
    }
}

/** The trusted clock backed by the Supabase backend's `ora_server_now` RPC. */
class TrustedTimeService(
    supabase: SupabaseClient,
) : TrustedTimeClock({ supabase.postgrest.rpc("ora_server_now").decodeAs<Instant>() })
