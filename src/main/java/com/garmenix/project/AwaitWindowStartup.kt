package com.garmenix.project

import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.window.FrameWindowScope
import com.garmenix.project.domain.crash.StartupPhase
import com.garmenix.project.domain.crash.StartupReporter

/**
 * Signals startup milestones.
 *
 * Two signals are emitted:
 * - WINDOW: emitted immediately.
 * - FIRST_FRAME: emitted after 2 withFrameNanos cycles.
 *
 * Note: FIRST_FRAME is not confirmed GPU frame presentation.
 */
internal suspend fun FrameWindowScope.awaitWindowStartup() {
    // WINDOW is reported before any frame wait, so it always precedes FIRST_FRAME.
    completeStartup(StartupPhase.WINDOW)
    withFrameNanos {}
    withFrameNanos {}
    completeStartup(StartupPhase.FIRST_FRAME)
    // Reported only after FIRST_FRAME, once two frames have run.
    StartupReporter.renderApiChosen(window.renderApi.name)
}
