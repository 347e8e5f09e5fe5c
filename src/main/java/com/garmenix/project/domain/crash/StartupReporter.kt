package com.garmenix.project.domain.crash

import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.SentryLevel
import io.sentry.protocol.Message

/**
 * Reports where startup spends its time and what goes wrong while it runs.
 *
 * Every tracked phase becomes a breadcrumb, so a crash event shows how far the
 * app had got. A slow start becomes its own report. A start that never finishes
 * is captured from a separate watcher thread.
 */
object StartupReporter {

    /**
     * Records a finished phase. When this is the last phase, also reports how
     * long the whole start took.
     */
    fun stepDone(tracker: StartupTracker, step: StartupStep) {
        CrashReporter.addBreadcrumb(
            "startup",
            "${step.phase.label} took ${step.tookMs} ms",
        )
        // Later reports carry the phase startup had reached; "DONE" once no phase is current.
        Sentry.configureScope { it.setTag("startup_phase", tracker.currentPhase?.name ?: "DONE") }
        // The total is reported only when the last phase is recorded.
        if (tracker.isFinished) finished(tracker)
    }

    /**
     * Remembers which drawing library was chosen. Tagged onto every report from
     * then on.
     */
    fun renderApiChosen(renderApi: String) {
        Sentry.configureScope { it.setTag("render_api", renderApi) }
        CrashReporter.addBreadcrumb("startup", "drawing with $renderApi")
    }

    private fun finished(tracker: StartupTracker) {
        println("[Startup] opened in ${tracker.elapsedMs()} ms: ${tracker.breakdown()}")
        Sentry.configureScope {
            it.setExtra("startup_ms", tracker.elapsedMs().toString())
            it.setExtra("startup_breakdown", tracker.breakdown())
        }
        // Faster starts only add extras. The limit counts as slow, so exactly 15_000 ms is
        // reported.
        if (tracker.elapsedMs() < SLOW_START_THRESHOLD_MS) return

        val event = SentryEvent().apply {
            message = Message().also { it.formatted = tracker.slowStartMessage() }
            level = SentryLevel.WARNING
            // A fixed fingerprint groups every slow start into one issue.
            fingerprints = listOf("desktop-slow-start")
        }
        setExtras(event, tracker)
        send(event)
    }

    /**
     * Called by the watcher from its own thread once startup has not finished
     * within the limit. Reports the stack of the thread that is stuck.
     */
    fun stuck(tracker: StartupTracker) {
        // No current phase means startup already finished, so there is nothing to report.
        val phase = tracker.currentPhase ?: return
        // From WINDOW onward the UI thread is watched, before it the main thread.
        val stuckThread = if (phase >= StartupPhase.WINDOW) uiThread() else mainThread()
        // If that thread is not found, the stack is the watcher's own, not the stuck thread's.
        val stack = stuckThread?.stackTrace ?: Thread.currentThread().stackTrace

        // Grouped by phase, so hangs in different phases stay apart.
        val event = SentryEvent(StartupStuckException(tracker.stuckMessage(), stack)).apply {
            message = Message().also { it.formatted = tracker.stuckMessage() }
            level = SentryLevel.ERROR
            fingerprints = listOf("desktop-startup-stuck", phase.name)
        }
        event.setTag("stuck_thread", stuckThread?.name ?: "unknown")
        setExtras(event, tracker)
        send(event)
        // Wait for the report to go out.
        flush()
    }

    /**
     * Startup failed with [error]. Tagged with the phase it was in.
     */
    fun failed(tracker: StartupTracker, error: Throwable) {
        val event = SentryEvent(error).apply {
            message = Message().also { it.formatted = tracker.failureMessage(error) }
            level = SentryLevel.FATAL
        }
        event.setTag("startup_phase", tracker.currentPhase?.name ?: "DONE")
        setExtras(event, tracker)
        send(event)
        flush()
    }

    /**
     * A second launch woke the copy that is already running and got no answer.
     */
    fun runningCopyNotResponding() {
        val event = SentryEvent().apply {
            message = Message().also {
                it.formatted = "Second launch: Ora was opened again, but the copy already running is not responding"
            }
            level = SentryLevel.WARNING
            fingerprints = listOf("desktop-running-copy-not-responding")
        }
        // No tracker here, so only runtime extras are attached.
        runtimeExtras().forEach { (key, value) -> event.setExtra(key, value) }
        send(event)
        flush()
    }

    private fun setExtras(event: SentryEvent, tracker: StartupTracker) {
        event.setExtra("startup_ms", tracker.elapsedMs().toString())
        // One extra per step, e.g. a WINDOW step of 820 ms gives "step_window_ms" = "820".
        tracker.steps().forEach { step ->
            event.setExtra("step_${step.phase.name.lowercase()}_ms", step.tookMs.toString())
        }
        runtimeExtras().forEach { (key, value) -> event.setExtra(key, value) }
    }

    private fun send(event: SentryEvent) {
        // Reporting errors are swallowed so they never break startup or the watcher thread.
        runCatching { Sentry.captureEvent(event) }
    }

    private fun flush() {
        // Blocks for at most FLUSH_TIMEOUT_MS (3 s) while queued events are sent.
        runCatching { Sentry.flush(FLUSH_TIMEOUT_MS) }
    }

    private fun mainThread(): Thread? = Thread.getAllStackTraces().keys.firstOrNull { it.name == "main" }

    /**
     * The first thread whose name starts with "AWT-EventQueue" is taken.
     */
    private fun uiThread(): Thread? =
        Thread.getAllStackTraces().keys.firstOrNull { it.name.startsWith("AWT-EventQueue") }
}

/** A start that takes at least this long is reported as slow. */
const val SLOW_START_THRESHOLD_MS = 15_000L

private const val FLUSH_TIMEOUT_MS = 3_000L
