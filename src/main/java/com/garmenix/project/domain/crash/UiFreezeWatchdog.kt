package com.garmenix.project.domain.crash

import io.sentry.kotlin.multiplatform.Sentry
import io.sentry.kotlin.multiplatform.SentryLevel
import java.awt.EventQueue
import java.lang.management.ManagementFactory
import kotlin.concurrent.thread

/**
 * Watches the AWT Event Dispatch Thread from a daemon watchdog thread. Every
 * [intervalMs] it posts a beat to the EDT; if that beat isn't serviced within
 * [thresholdMs], the UI is reported frozen — capturing the EDT's real stack via
 * [Thread.getStackTrace], gathered from inside the (still-running) process at
 * the moment of the freeze.
 *
 * The beats are what make a freeze an actual *UI* freeze: a backend stall
 * or crash leaves the EDT idle (beats keep being serviced), so this stays quiet;
 * only blocking code parked on the EDT — e.g. `invokeAndWait` waiting on a hung
 * thread — stalls the beats.
 *
 * A freeze is a transient episode, not a condition: [onFreeze] fires once per
 * episode (at detection), and [onRecover] fires with the frozen duration if the
 * EDT comes back — so a pause doesn't leave a dangling warning.
 *
 * [onFreeze]/[onRecover] are injectable; by default they log and report to Sentry.
 * The watchdog stays quiet until the EDT has serviced its first beat.
 */
class UiFreezeWatchdog(
    private val thresholdMs: Long = 5_000,
    private val intervalMs: Long = 1_000,
    private val onFreeze: (UiFreezeException) -> Unit = { reportFreeze(it) },
    private val onRecover: (frozenForMs: Long) -> Unit = { reportRecovery(it) },
) {
    @Volatile
    private var lastBeatAt: Long = System.currentTimeMillis()

    @Volatile
    private var beatPending = false

    @Volatile
    private var uiThread: Thread? = null

    @Volatile
    private var running = false

    fun start() {
        if (running) return
        running = true
        // Re-anchor so time between construction and start isn't counted as a stall.
        lastBeatAt = System.currentTimeMillis()
        thread(name = "ora-ui-freeze-watchdog", isDaemon = true) { watch() }
    }

    fun stop() {
        running = false
    }

    private fun watch() {
        var frozenSince: Long? = null
        var armed = false // don't judge the EDT until at least one beat has run
        var lastTickAt = System.currentTimeMillis()
        var seenBeatAt = lastBeatAt
        var gcAtBeat = totalGcMs()

        while (running) {
            Thread.sleep(intervalMs)
            val now = System.currentTimeMillis()
            if (lastBeatAt != seenBeatAt) {
                // The EDT just serviced a beat: re-anchor GC accounting there. GC
                // that happened before this instant can't have stalled the beat,
                // so the freeze excludes whatever a later GC adds.
                seenBeatAt = lastBeatAt
                gcAtBeat = totalGcMs()
            }
            // If we slept far longer than asked, the machine slept (OS suspend).
            // EDT beats are legitimately skipped during sleep, so re-anchor the
            // beat clock here to avoid a phantom freeze firing on the first tick
            // after wake (before the EDT has serviced a fresh beat).
            val machineWasAsleep = now - lastTickAt > thresholdMs
            if (machineWasAsleep) {
                // Clearing frozenSince here ends any open episode without calling onRecover.
                lastBeatAt = now
                frozenSince = null
            }
            lastTickAt = now
            // Only one beat in flight at a time: if the EDT hasn't serviced the
            // last one, don't queue more — otherwise beats pile up behind a truly
            // hung EDT and would fire a misleading "recovered" the instant it
            // unwedges even though it's still behind a backlog.
            if (!beatPending) {
                // Set before posting, so the next tick can't queue a second beat before this one
                // runs.
                beatPending = true
                EventQueue.invokeLater {
                    // Recorded from inside the beat, so uiThread is the thread that actually
                    // services EventQueue. Its stack is what gets reported.
                    uiThread = Thread.currentThread()
                    lastBeatAt = System.currentTimeMillis()
                    beatPending = false
                }
            }
            if (!armed) {
                // The beat was still posted above. Arming happens on a later tick, once some beat
                // has set uiThread.
                if (uiThread == null) continue // no EDT yet (headless); keep waiting
                armed = true
            }
            val stalledFor = now - lastBeatAt
            val since = frozenSince
            when {
                stalledFor >= thresholdMs && since == null -> {
                    // Anchor the episode at the last beat the EDT serviced, not at detection time.
                    // Recovery is then measured from there: a last beat at 10_000 and the next one
                    // serviced at 18_000 gives onRecover(8_000).
                    frozenSince = lastBeatAt
                    // This `now` is the GC total, shadowing the clock reading above.
                    val now = totalGcMs()
                    // Null if either GC read failed, so no partial figure gets reported.
                    val gcDuring = if (now != null && gcAtBeat != null) now - gcAtBeat else null
                    onFreeze(freezeException(stalledFor, gcDuring))
                }

                // A beat newer than the anchor means the EDT has run again. This fires once, then
                // the episode clears.
                since != null && lastBeatAt > since -> {
                    onRecover(lastBeatAt - since)
                    frozenSince = null
                }
            }
            // NB: when frozen and lastBeatAt <= since we intentionally do NOT
            // advance lastBeatAt — the stall is still accruing and must stay
            // measured from the last beat the EDT actually serviced.
        }
    }

    private fun freezeException(stalledForMs: Long, gcDuringMs: Long?): UiFreezeException {
        val thread = uiThread
        // Thread info is best-effort. On failure, state falls back to Thread.state and no lock
        // owner is reported.
        val info = thread?.let { runCatching { ManagementFactory.getThreadMXBean().getThreadInfo(it.id) }.getOrNull() }
        // When the EDT is blocked on a monitor held by another thread, capture who
        // owns it — the EDT's own stack alone just shows the wait site, not the cause.
        val waitingOn = info?.lockOwnerName?.let { ", waiting on ${info.lockName} held by '$it'" } ?: ""
        val state = info?.threadState ?: thread?.state ?: "unknown"
        val extras = buildMap {
            putAll(runtimeExtras())
            gcDuringMs?.let { put("gc_during_freeze_ms", it.toString()) }
        }
        return UiFreezeException(
            message = "UI frozen for ${stalledForMs / 1000}s (state=$state$waitingOn)",
            uiStack = thread?.stackTrace ?: emptyArray(),
            extras = extras,
        )
    }
}

private const val MB = 1024L * 1024L

/** Total milliseconds spent in GC across all collectors, or null if unavailable. */
private fun totalGcMs(): Long? =
    runCatching {
        ManagementFactory.getGarbageCollectorMXBeans()
            .sumOf { it.collectionTime.coerceAtLeast(0L) }
    }.getOrNull()

/**
 * A snapshot of memory, capacity, and runtime health, as string key/values safe
 * to drop into a Sentry scope. Heap figures and CPU count are always present;
 * uptime, GC time, host memory and free disk space are best-effort.
 */
fun runtimeExtras(): Map<String, String> {
    val rt = Runtime.getRuntime()
    return buildMap {
        // Used heap is committed minus free, in whole MB by integer division.
        put("heap_used_mb", ((rt.totalMemory() - rt.freeMemory()) / MB).toString())
        put("heap_max_mb", (rt.maxMemory() / MB).toString())
        put("cpus", rt.availableProcessors().toString())
        runCatching { ManagementFactory.getRuntimeMXBean().uptime / 1000 }
            .getOrNull()?.let { put("uptime_s", it.toString()) }
        totalGcMs()?.let { put("gc_total_ms", it.toString()) }
        // com.sun.management is JDK-specific; tolerate its absence.
        val os = runCatching {
            ManagementFactory.getOperatingSystemMXBean() as com.sun.management.OperatingSystemMXBean
        }.getOrNull()
        os?.let { runCatching { it.totalMemorySize / MB }.getOrNull()?.let { v -> put("ram_mb", v.toString()) } }
        os?.let { runCatching { it.freeMemorySize / MB }.getOrNull()?.let { v -> put("ram_free_mb", v.toString()) } }
        freeDiskSpaceMb()?.let { put("disk_free_mb", it.toString()) }
    }
}

private fun reportFreeze(freeze: UiFreezeException) {
    println("[UiFreezeWatchdog] ${freeze.message} ${freeze.extras}")
    Sentry.captureException(freeze) { scope ->
        scope.setExtra("message", freeze.message ?: "")
        freeze.extras.forEach { (k, v) -> scope.setExtra(k, v) }
    }
}

private fun reportRecovery(frozenForMs: Long) {
    val msg = "UI recovered after ${frozenForMs / 1000}s frozen"
    println("[UiFreezeWatchdog] $msg")
    Sentry.captureMessage(msg) { scope ->
        scope.level = SentryLevel.WARNING
        runtimeExtras().forEach { (k, v) -> scope.setExtra(k, v) }
    }
}
