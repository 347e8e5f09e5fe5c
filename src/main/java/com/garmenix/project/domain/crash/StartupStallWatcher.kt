package com.garmenix.project.domain.crash

import kotlin.concurrent.thread

/**
 * Watches from a separate thread and reports a stall once startup has not
 * finished within the limit.
 *
 * The report comes from this thread, so it goes out while the stuck thread is
 * still stuck.
 */
class StartupStallWatcher(
    private val tracker: StartupTracker,
    private val limitMs: Long = 60_000L,
    private val intervalMs: Long = 1_000L,
    private val onStuck: (StartupTracker) -> Unit = StartupReporter::stuck,
) {

    fun start() {
        // Daemon, so the watcher never keeps the JVM alive.
        thread(isDaemon = true, name = "ora-startup-watch") { watch() }
    }

    private fun watch() {
        while (!tracker.isFinished) {
            // Polled every intervalMs, so a stall is reported up to one interval late, and at most
            // once.
            if (tracker.elapsedMs() >= limitMs) {
                onStuck(tracker)
                return
            }
            Thread.sleep(intervalMs)
        }
    }
}
