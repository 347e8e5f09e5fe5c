/*
 * Measures the clock offset as trusted time minus device time. It syncs the SDK first and falls
 * back to the server round trip when the SDK source is not TRUSTED.
 */
package com.garmenix.project.data.time

import com.garmenix.project.domain.time.TrustedClock
import com.trustedtime.TimeSource
import com.trustedtime.TrustedTimeClock
import kotlin.time.Clock
import kotlin.time.Duration

class SdkTrustedClock(
    private val trustedTime: TrustedTimeClock,
    private val serverClock: SupabaseTrustedClock,
) : TrustedClock {

    override suspend fun measureOffset(): Duration? {
        trustedTime.sync()
        if (trustedTime.timeSource() == TimeSource.TRUSTED) {
            return trustedTime.now() - Clock.System.now()
        }
        return serverClock.measureOffset()
    }
}
