package com.garmenix.project.domain.crash

import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.SentryLevel
import io.sentry.protocol.Message
import java.io.File

/**
 * Threshold in MB, compared with freeDiskSpaceMb results.
 */
const val LOW_DISK_SPACE_MB = 500L
/**
 * Binary megabyte: 524,288,000 free bytes gives 500 MB.
 */
private const val MB = 1024L * 1024L

fun oraDataDir(): File = File(System.getProperty("user.home"), ".ora")

// Samples the first ancestor of [dir] that exists, since the data dir may not have been
// created yet. Returns null when nothing exists or the space cannot be read.
fun freeDiskSpaceMb(dir: File = oraDataDir()): Long? {
    val probe = generateSequence(dir) { it.parentFile }.firstOrNull { it.exists() } ?: return null
    val freeBytes = runCatching { probe.usableSpace }.getOrNull() ?: return null
    val totalBytes = probe.totalSpace
    // File.*Space return 0 on an I/O error; a zero total means nothing could be sampled.
    return (freeBytes / MB).takeIf { totalBytes > 0L }
}

/**
 * Unknown space (null) never counts as low; 499 is low, 500 is not.
 */
fun isLowDiskSpace(freeMb: Long?): Boolean = freeMb != null && freeMb < LOW_DISK_SPACE_MB

// Sends a low-disk-space warning to Sentry, grouped under one fingerprint. Any failure
// while reporting is swallowed.
fun reportLowDiskSpace(freeMb: Long) {
    runCatching {
        Sentry.captureEvent(
            SentryEvent().apply {
                message = Message().apply {
                    formatted = "Low disk space: $freeMb MB free on the drive Ora saves to"
                }
                level = SentryLevel.WARNING
                // Fixed fingerprint groups every warning as one issue, whatever the MB figure.
                fingerprints = listOf("desktop-low-disk-space")
                runtimeExtras().forEach { (key, value) -> setExtra(key, value) }
            }
        )
    }
}
