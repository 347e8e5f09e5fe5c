package com.garmenix.project.domain.time

import kotlin.time.Duration

/**
 * Measures how far the system clock is off against a trusted source.
 */
interface TrustedClock {

    /**
     * The system clock's error against the trusted source: positive when the system clock is
     * behind it — exactly the sign [ClockStatus.Wrong.offset] promises. `null` when no
     * measurement could be made.
     */
    suspend fun measureOffset(): Duration?
}
