package com.garmenix.project.domain.crash

/** How long one phase took. */
data class StartupStep(
    val phase: StartupPhase,
    val tookMs: Long,
)
