package com.garmenix.project.domain.crash

/**
 * Times the startup phases, from the JVM start to the first frame. Each [complete] closes the
 * current step and opens the next phase; after the last phase [currentPhase] is null and the
 * start [isFinished]. Read from the stall watcher's thread as well, so access is synchronized.
 */
class StartupTracker(
    private val startMs: Long = jvmStartTimeMs(),
    private val now: () -> Long = System::currentTimeMillis,
) {
    private val finishedSteps = mutableListOf<StartupStep>()
    private var stepStartMs = startMs
    private var finishedAtMs: Long? = null

    @Volatile
    var currentPhase: StartupPhase? = StartupPhase.entries.first()
        private set

    val isFinished: Boolean get() = currentPhase == null

    /**
     * Closes the step for [phase] and moves on to the phase after it. Returns null, closing
     * nothing, when [phase] was already completed.
     */
    @Synchronized
    fun complete(phase: StartupPhase): StartupStep? {
        val current = currentPhase ?: return null
        if (phase < current) return null
        val at = now()
        val step = StartupStep(phase, at - stepStartMs)
        finishedSteps += step
        stepStartMs = at
        currentPhase = StartupPhase.entries.getOrNull(phase.ordinal + 1)
        if (currentPhase == null) finishedAtMs = at
        return step
    }

    @Synchronized
    fun steps(): List<StartupStep> = finishedSteps.toList()

    /** Time since the JVM started, frozen once the start has finished. */
    @Synchronized
    fun elapsedMs(): Long = (finishedAtMs ?: now()) - startMs

    /** Each finished phase with its time, e.g. "java 1.2s, instance_check 0.1s". */
    fun breakdown(): String =
        steps().joinToString(", ") { "${it.phase.name.lowercase()} ${it.tookMs.asSeconds()}" }

    fun slowStartMessage(): String =
        "Slow start: Ora took ${elapsedMs().asSeconds()} to open (${breakdown()})"

    fun stuckMessage(): String =
        "Startup stuck while ${currentPhase?.label ?: "finishing"} after ${elapsedMs().asSeconds()}"

    fun failureMessage(error: Throwable): String =
        "Startup failed while ${currentPhase?.label ?: "running"}: " +
            "${error::class.simpleName}: ${error.message.orEmpty()}"
}
