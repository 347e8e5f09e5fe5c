package com.garmenix.project

import java.awt.AWTEvent
import java.awt.EventQueue
import java.awt.TrayIcon

class TrayIconSafeEventQueue : EventQueue() {
    /**
     * Exceptions other than NullPointerException are never caught here, even for tray icon events.
     */
    override fun dispatchEvent(event: AWTEvent) {
        try {
            super.dispatchEvent(event)
        } catch (e: NullPointerException) {
            // Only swallow failures from tray icon events; everything else still propagates.
            if (event.source !is TrayIcon) throw e
        }
    }
}
