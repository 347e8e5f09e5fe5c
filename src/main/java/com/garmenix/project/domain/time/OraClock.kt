package com.garmenix.project.domain.time

import kotlin.jvm.Volatile
import kotlin.time.Clock
import kotlin.time.Instant

/**
 * Ora's "current time": the installed trusted source when it yields an instant, the
 * system clock otherwise.
 */
object OraClock : Clock {

    /** Installs the source consulted by [now]; a `null` result falls back to the system clock. */
    fun useTrustedSource(source: () -> Instant?) { trustedNow = source }

    /**
     * Lets a source installed on one thread be seen by now() on others.
     */
    @Volatile
    private var trustedNow: () -> Instant? = { null }

    /**
     * The source runs on every call.
     */
    override fun now(): Instant = trustedNow() ?: Clock.System.now()
}
