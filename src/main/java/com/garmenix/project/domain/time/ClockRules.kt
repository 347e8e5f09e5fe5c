package com.garmenix.project.domain.time

import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Instant

/** The largest clock error Ora tolerates before it calls the clock wrong. */
val CLOCK_SKEW_LIMIT: Duration = 5.minutes

/**
 * Judges a measured [measuredOffset] against [limit]. `null` — the check never produced
 * a number — is [ClockStatus.Ok]: absent a measurement there is nothing to warn about.
 */
fun clockStatusFor(
    measuredOffset: Duration?,
    limit: Duration = CLOCK_SKEW_LIMIT,
): ClockStatus = when {
    measuredOffset == null -> ClockStatus.Ok
    // Strictly greater, in either direction: an offset of exactly the limit is still Ok.
    measuredOffset.absoluteValue > limit -> ClockStatus.Wrong(measuredOffset)
    else -> ClockStatus.Ok
}

/**
 * The classic NTP offset from one round trip: the server's reply was written about half a
 * round trip after [sentAt], so the system clock's error is the server's reading minus our
 * clock at the midpoint. Positive means the system clock is behind [serverNow] — the sign
 * [ClockStatus.Wrong.offset] promises.
 */
fun offsetFromRoundTrip(
    sentAt: Instant,
    serverNow: Instant,
    receivedAt: Instant,
): Duration {
    // Example: sent 10:00:00, received 10:00:02, midpoint 10:00:01; server says 10:03:01, so the
    // offset is +3 minutes, which is Ok.
    val midpoint = sentAt + (receivedAt - sentAt) / 2
    return serverNow - midpoint
}
