package com.garmenix.project.app

import java.awt.Desktop
import java.awt.desktop.AppReopenedListener
import javax.swing.SwingUtilities

const val BACKGROUND_NOTICE_TITLE = "Ora is still running"

/**
 * Explains why Ora keeps running in the background instead of quitting, and how to quit
 * it fully.
 */
fun backgroundNoticeMessage(osName: String = System.getProperty("os.name").orEmpty()): String {
    // Any name not starting with "Mac", including an empty one, gets the taskbar tray wording.
    val where = if (osName.startsWith("Mac", ignoreCase = true)) "menu bar" else "taskbar tray"
    return "Ora keeps running so it opens instantly next time. " +
        "To close it fully, click the Ora icon in the $where and choose Quit."
}

/**
 * Registers a handler for the desktop "app reopened" event (e.g. clicking the Dock icon
 * on macOS).
 *
 * [onReopen] is invoked on the EDT. No-op on platforms without Desktop app-event support.
 */
fun installAppReopenHandler(onReopen: () -> Unit) {
    // Failures are swallowed, so missing app-event support never stops startup.
    runCatching {
        if (!Desktop.isDesktopSupported()) return
        val desktop = Desktop.getDesktop()
        if (desktop.isSupported(Desktop.Action.APP_EVENT_REOPENED)) {
            // The listener hops to the EDT so onReopen always runs there, whichever thread
            // delivers the event.
            desktop.addAppEventListener(
                AppReopenedListener { SwingUtilities.invokeLater { onReopen() } },
            )
        }
    }
}
