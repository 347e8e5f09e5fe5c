package com.garmenix.project.data.background

import com.garmenix.project.Logger
import com.garmenix.project.analytics.AnalyticsEvent
import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.domain.crash.CrashReporter
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.sources.remote.clients.supabase.SupabaseRequestCounter

private const val TAG = "SyncRunReporter"

/**
 * Per-sync-run instrumentation. Two outputs from one start/finish pair:
 *
 *  1. A plain-text summary (outcome, duration, total request count and the
 *     five most-requested keys) logged and recorded as a [CrashReporter]
 *     breadcrumb.
 *  2. A structured [AnalyticsEvent.SyncRun] carrying the duration, the total
 *     request count, the most-requested key and the outcome.
 *
 * Usage: call [start] when a run begins ([SupabaseRequestCounter] accumulates
 * across the whole run) and [finish] once it completes.
 */
class SyncRunReporter(private val analyticsTracker: AnalyticsTracker) {

    /**
     * Stays 0 until start() runs, so durationMs means nothing before then.
     */
    private var startedAtMs: Long = 0

    fun start() {
        // Draining here drops counts from before this run, so finish() reports only this run's
        // requests.
        SupabaseRequestCounter.drain() // discard any stale/leftover counts
        startedAtMs = OraClock.now().toEpochMilliseconds()
    }

    fun finish(succeeded: Boolean) {
        val durationMs = OraClock.now().toEpochMilliseconds() - startedAtMs
        val counts = SupabaseRequestCounter.drain()
        val totalRequests = counts.values.sum()
        // Ties keep the map's own order. For example, {a=3, b=7, c=3} gives b=7, a=3, c=3.
        val topTable = counts.entries.sortedByDescending { it.value }.take(5)
        val summary = buildString {
            append("sync run ").append(if (succeeded) "ok" else "failed")
            append(" durationMs=").append(durationMs)
            append(" requests=").append(totalRequests)
            append(" top=").append(topTable.joinToString { "${it.key}=${it.value}" })
        }
        Logger.log("$TAG: $summary", TAG)
        CrashReporter.addBreadcrumb("sync", summary)
        // topTable is sent as "" when no requests were counted.
        analyticsTracker.track(
            AnalyticsEvent.SyncRun(
                durationMs = durationMs,
                requests = totalRequests,
                topPath = topTable.firstOrNull()?.key ?: "",
                succeeded = succeeded,
            ),
        )
    }
}
