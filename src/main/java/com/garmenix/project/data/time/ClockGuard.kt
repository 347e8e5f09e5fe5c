/*
 * Holds a StateFlow of clock status, which starts as Ok, and at creation gives OraClock a trusted
 * time source from the SDK. check measures the offset through TrustedClock and publishes the
 * result of clockStatusFor. It runs under a mutex, so concurrent checks run one at a time.
 */
package com.garmenix.project.data.time

import com.garmenix.project.domain.time.ClockStatus
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.time.TrustedClock
import com.garmenix.project.domain.time.clockStatusFor
import com.trustedtime.TimeSource
import com.trustedtime.TrustedTimeClock
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ClockGuard(
    private val trustedClock: TrustedClock,
    private val trustedTime: TrustedTimeClock,
) {
    private val mutableStatus = MutableStateFlow<ClockStatus>(ClockStatus.Ok)
    val status: StateFlow<ClockStatus> = mutableStatus.asStateFlow()

    private val mutex = Mutex()

    init {
        // The lambda returns the SDK time only while the SDK reports its source as TRUSTED, and
        // null otherwise.
        OraClock.useTrustedSource {
            if (trustedTime.timeSource() == TimeSource.TRUSTED) trustedTime.now() else null
        }
    }

    /**
     * Re-reads the trusted offset to confirm current drift.
     */
    suspend fun check() = mutex.withLock {
        val offset = trustedClock.measureOffset()
        mutableStatus.value = clockStatusFor(offset)
    }
}
