package com.garmenix.project.domain.crash

import io.sentry.kotlin.multiplatform.Sentry
import io.sentry.kotlin.multiplatform.SentryLevel
import java.lang.management.ManagementFactory
import javax.management.ObjectName
import kotlin.concurrent.thread

/**
 * Watches the JVM heap from a plain daemon thread.
 *
 * Samples [usedBytes] every [intervalMs]. Only when usage reaches
 * [thresholdRatio] of [maxBytes] does it capture a class histogram, which
 * forces a full GC, and sample usage again. If usage has dropped below the
 * threshold after that GC, it backs off for [cooldownMs] and keeps watching.
 * Usage still at or above the threshold is reported through [onPressure].
 *
 * [usedBytes], [maxBytes] and [classHistogram] are injectable so a unit test
 * can drive the policy without needing to actually exhaust the test JVM's heap.
 *
 * Fires once and stops.
 */
class HeapPressureMonitor(
    private val thresholdRatio: Double = 0.75,
    private val intervalMs: Long = 5_000,
    private val cooldownMs: Long = 60_000,
    private val usedBytes: () -> Long = {
        Runtime.getRuntime().let { it.totalMemory() - it.freeMemory() }
    },
    private val maxBytes: () -> Long = { Runtime.getRuntime().maxMemory() },
    private val classHistogram: () -> String? = ::liveClassHistogram,
    private val onPressure: (HeapPressureReport) -> Unit = ::reportHeapPressure,
) {
    // Volatile so a stop() call from another thread is seen by the watch loop on its next pass.
    @Volatile
    private var running = false

    fun start() {
        // A second start() while the monitor is running is ignored.
        if (running) return
        running = true
        thread(isDaemon = true, name = "ora-heap-pressure-monitor") { watch() }
    }

    fun stop() { running = false }

    private fun watch() {
        var cooldownUntil = 0L
        while (running) {
            // The loop sleeps first, so the first sample comes one interval after start(). A
            // stop() call takes effect only once the current sleep ends.
            Thread.sleep(intervalMs)
            if (System.currentTimeMillis() < cooldownUntil) continue
            val max = maxBytes()
            // For example, a 4096 MB max at 0.75 gives a 3072 MB limit.
            val limit = (max * thresholdRatio).toLong()
            val before = usedBytes()
            if (before < limit) continue

            // Capturing the class histogram forces a full collection first.
            val histogram = classHistogram()
            // If the histogram call failed, no collection may have run, so this reading can still
            // be high.
            val afterGc = usedBytes()
            if (afterGc < limit) {
                // The forced GC brought usage back under the limit: back off
                // and keep watching.
                cooldownUntil = System.currentTimeMillis() + cooldownMs
                // During cooldown no sampling happens at all. With the defaults, that is 60 s, or
                // 12 skipped intervals.
                continue
            }

            // Integer division rounds down. For example, 3,500,000,000 bytes gives 3337 MB.
            onPressure(HeapPressureReport(
                usedBeforeGcMb = before / MB,
                usedAfterGcMb = afterGc / MB,
                maxMb = max / MB,
                topClasses = histogramSummary(histogram, TOP_CLASSES),
            ))
            // One report per start(). The loop ends here.
            running = false
        }
    }

    private companion object {
        /**
         * 1,048,576 bytes.
         */
        const val MB: Long = 1L shl 20

        /** Histogram rows kept in a report. */
        const val TOP_CLASSES = 30
    }
}

/**
 * Matches rows of the form "1: instances bytes className". Header and total lines do not start
 * with "digits:", so they are dropped.
 */
private val HISTOGRAM_ROW = Regex("""^\d+:\s+\d+\s+\d+\s+\S""")

/**
 * Lines are trimmed first so indented rows still match the ^ anchor.
 */
fun topHistogramLines(histogram: String, count: Int): String =
    histogram.lineSequence()
        .map { it.trim() }
        .filter { HISTOGRAM_ROW.containsMatchIn(it) }
        .take(count)
        .joinToString("\n")

/**
 * The first [count] parseable rows of [histogram]. When none parse, falls back
 * to a note with the first 300 characters of the raw output, or else the
 * reason the last histogram capture failed.
 */
fun histogramSummary(histogram: String?, count: Int): String {
    // When no row matches, the result is blank and control falls through to the fallback note.
    histogram?.let { topHistogramLines(it, count) }
        ?.takeIf { it.isNotBlank() }
        ?.let { return it }
    // Order of preference: non-blank raw output, then the last recorded error, then "no output".
    return "histogram unavailable: ${histogram?.take(300)?.takeIf { it.isNotBlank() } ?: lastHistogramError ?: "no output"}"
}

/**
 * Why the most recent failed [liveClassHistogram] call failed, or null if no
 * call has failed yet. Kept so a caller with no visibility into the exception
 * itself — [HeapPressureMonitor]'s injected `classHistogram` seam is just a
 * `() -> String?` — can still say *why* there was no histogram.
 */
@Volatile
private var lastHistogramError: String? = null

/** Runs `GC.class_histogram` through the platform DiagnosticCommand MBean. */
fun liveClassHistogram(): String? =
    runCatching {
        // One argument, an empty String[] meaning no options, with its array class name as the
        // signature. A non-String result becomes null.
        ManagementFactory.getPlatformMBeanServer().invoke(
            ObjectName("com.sun.management:type=DiagnosticCommand"),
            "gcClassHistogram",
            arrayOf<Any?>(arrayOf<String>()),
            arrayOf(Array<String>::class.java.name),
        ) as? String
    }.onFailure { error ->
        lastHistogramError = generateSequence(error) { it.cause }
            .joinToString(" <- ") { "${it::class.simpleName}: ${it.message}" }
    }.getOrNull()

/**
 * The default [HeapPressureMonitor] callback: logs the report and sends it to
 * Sentry as a warning.
 */
private fun reportHeapPressure(report: HeapPressureReport) {
    val summary = "Heap pressure: ${report.usedAfterGcMb}MB of ${report.maxMb}MB still used after GC"
    println("[HeapPressureMonitor] $summary\n${report.topClasses}")

    // Extras are set as strings, so the Long values are converted first.
    Sentry.captureMessage(summary) { scope ->
        scope.level = SentryLevel.WARNING
        scope.setExtra("used_before_gc_mb", report.usedBeforeGcMb.toString())
        scope.setExtra("used_after_gc_mb", report.usedAfterGcMb.toString())
        scope.setExtra("class_histogram", report.topClasses)
        for ((key, value) in runtimeExtras()) {
            scope.setExtra(key, value)
        }
    }
}
