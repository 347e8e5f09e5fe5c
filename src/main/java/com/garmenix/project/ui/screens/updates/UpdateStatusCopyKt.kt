/*
 * Turns update information into the wording the update screen shows. versionLine builds the
 * version caption from the screen's UI state. updateStatusCopy maps each UpdateCheckResult case,
 * or no result at all, to an UpdateStatusCopy with a tone. Only the available and in-progress
 * cases get a button label.
 */
@file:JvmName("UpdateStatusCopyKt")

package com.garmenix.project.ui.screens.updates

import com.garmenix.project.domain.update.UpdateCheckResult

/**
 * The latest version is shown only when it is non-null and not blank. For example, current 1.2
 * with latest 1.3 gives "Installed 1.2 · Latest 1.3", while a blank latest gives just "Installed
 * 1.2".
 */
fun versionLine(state: UpdateScreenUiState): String =
    state.latestVersion
        ?.takeIf { it.isNotBlank() }
        ?.let { "Installed ${state.currentVersion} \u00B7 Latest $it" }
        ?: "Installed ${state.currentVersion}"

/**
 * A null result gets the same up-to-date copy as UpToDate.
 */
fun updateStatusCopy(result: UpdateCheckResult?): UpdateStatusCopy {
    return when (result) {
        is UpdateCheckResult.UpdateAvailable -> UpdateStatusCopy(
            title = result.latestVersion?.let { "Version $it is available" } ?: "A new version is available",
            body = "Update now to get the latest fixes.",
            tone = UpdateTone.Action,
            buttonLabel = "Update"
        )

        // The button label matches the body's "Tap Finish" instruction.
        UpdateCheckResult.UpdateInProgress -> UpdateStatusCopy(
            title = "An update is waiting to finish",
            body = "It started but didn't finish installing. Tap Finish to complete it.",
            tone = UpdateTone.Action,
            buttonLabel = "Finish"
        )

        // This case and the two below omit buttonLabel, so it stays null and no button label is
        // set.
        UpdateCheckResult.UpdatesUnavailable -> UpdateStatusCopy(
            title = "Updates aren't available here",
            body = "Install this app from Google Play to receive app updates.",
            tone = UpdateTone.Neutral
        )

        is UpdateCheckResult.CheckFailed -> UpdateStatusCopy(
            title = "Couldn't check for updates",
            body = "Check your connection and tap Check for updates.",
            tone = UpdateTone.Warning
        )

        UpdateCheckResult.UpToDate,
        null -> UpdateStatusCopy(
            title = "You're on the latest version",
            body = "Your app is up to date.",
            tone = UpdateTone.Good
        )
    }
}
