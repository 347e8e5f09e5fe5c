/*
 * Reads the os.name system property once, then uses the same Windows and macOS checks for both the
 * settings launcher and the written fix steps, so the two always describe the same platform. The
 * launcher starts an external process that opens the pane.
 */
package com.garmenix.project.ui.screens.clock

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/*
  ClockSettings_jvm.kt
  ORA

  Desktop: opens the OS date/time settings pane via a platform-specific URI.
  Returns null on unsupported platforms.
*/

private val osName = (System.getProperty("os.name") ?: "").lowercase()
private val isWindows = osName.contains("win")
private val isMac = osName.contains("mac")

@Composable
fun rememberOpenDateTimeSettings(): (() -> Unit)? = when {
  // remember keeps one lambda instance across recompositions instead of creating a new one each
  // time.
  isWindows -> remember<() -> Unit> {
    {
      // If the process cannot be started, runCatching catches the error and discards it, so the
      // click does nothing.
      runCatching {
        ProcessBuilder("cmd", "/c", "start", "ms-settings:dateandtime").start()
      }
    }
  }
  isMac -> remember<() -> Unit> {
    {
      runCatching {
        ProcessBuilder(
          "open",
          "x-apple.systempreferences:com.apple.Date-Time-Settings.extension"
        ).start()
      }
    }
  }
  else -> null
}

/**
 * Not composable, so it is evaluated on every call; the steps suggest the Nairobi time zone.
 */
fun clockFixSteps(): List<String> = when {
  isWindows -> listOf(
    "Open Settings › Time & language › Date & time.",
    "Turn on Set time automatically and Set time zone automatically, or choose (UTC+03:00) Nairobi.",
    "Click Sync now."
  )
  isMac -> listOf(
    "Open System Settings › General › Date & Time.",
    "Turn on Set time and date automatically.",
    "Turn on Set time zone automatically, or choose Nairobi."
  )
  else -> listOf(
    "Open your system's date and time settings.",
    "Turn on automatic time and choose the correct time zone."
  )
}
