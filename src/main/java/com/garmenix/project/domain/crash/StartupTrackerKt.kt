package com.garmenix.project.domain.crash

import java.lang.management.ManagementFactory
import java.util.Locale

/** JVM start time, or the current time if it cannot be read. */
fun jvmStartTimeMs(): Long =
    runCatching { ManagementFactory.getRuntimeMXBean().startTime }
        .getOrElse { System.currentTimeMillis() }

/**
 * E.g. 15_300 gives "15.3s"; Locale.ROOT keeps a dot whatever the default locale.
 */
internal fun Long.asSeconds(): String = String.format(Locale.ROOT, "%.1fs", this / 1_000.0)
