package com.garmenix.project.data.scan

import java.awt.Toolkit

/**
 * JVM (desktop) scan feedback: a default-Toolkit beep when sound is on; vibration
 * is ignored here. Best-effort.
 */
fun playScanFeedback(sound: Boolean, vibrate: Boolean) {
    // Beep failures are swallowed, so the scan still completes.
    if (sound) runCatching { Toolkit.getDefaultToolkit().beep() }
}
