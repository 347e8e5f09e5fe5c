package com.garmenix.project.domain.crash

/** Coarse startup stages, each with a human-readable label. */
enum class StartupPhase(val label: String) {
    /**
     * Declaration order sets each ordinal, so reordering entries changes ordinals.
     */
    JAVA("starting Java"),
    INSTANCE_CHECK("checking for another open copy"),
    APP_SETUP("setting up the app"),
    WINDOW("creating the window"),
    FIRST_FRAME("drawing the first screen"),
}
