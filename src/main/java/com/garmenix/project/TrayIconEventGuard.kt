package com.garmenix.project

import java.awt.Toolkit

/**
 * Pushes a [TrayIconSafeEventQueue] onto the system event queue so [NullPointerException]s raised
 * while dispatching [java.awt.TrayIcon] events are dropped instead of propagating.
 */
internal fun installTrayIconEventGuard() {
    // Once pushed, every later AWT event is dispatched through this queue.
    Toolkit.getDefaultToolkit().systemEventQueue.push(TrayIconSafeEventQueue())
}
