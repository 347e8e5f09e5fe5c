package com.garmenix.project.app

import com.garmenix.project.domain.crash.StartupPhase
import javax.swing.JOptionPane

/**
 * Phase-aware notice shown when startup fails. Best-effort: if the
 * [JOptionPane] dialog itself fails, the failure is ignored.
 */
fun showStartupFailedNotice(phase: StartupPhase?, error: Throwable) {
    // A null phase gets generic wording with no phase label.
    val headline = if (phase == null) {
        "Ora stopped because of an error.\n\nOpen Ora again to carry on."
    } else {
        "Ora couldn't open. Something went wrong while ${phase.label}.\n\n" +
            "Open Ora again. If this keeps happening, restart your computer and try once more."
    }
    // A null message becomes empty, and the whole line is capped at 300 characters to keep the
    // dialog short.
    val detail = "${error::class.simpleName}: ${error.message.orEmpty()}".take(300)
    runCatching {
        JOptionPane.showMessageDialog(
            null,
            "$headline\n\nIf you contact support, mention:\n$detail",
            "Ora",
            JOptionPane.ERROR_MESSAGE,
        )
    }
}
