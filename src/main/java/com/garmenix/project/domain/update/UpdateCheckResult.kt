package com.garmenix.project.domain.update

/**
 * Result of a "check for updates" action:
 *  - [UpToDate]: nothing newer exists.
 *  - [UpdatesUnavailable]: updates can't be checked on this device.
 *  - [UpdateAvailable]: a newer release exists.
 *  - [UpdateInProgress]: an update is being installed.
 *  - [CheckFailed]: the check failed, with a message to show.
 */
sealed interface UpdateCheckResult {
    data object UpToDate : UpdateCheckResult
    data object UpdatesUnavailable : UpdateCheckResult

    /** A newer release exists; [latestVersion] is its version label, if known. */
    data class UpdateAvailable(val latestVersion: String?) : UpdateCheckResult

    /** An update is being installed. */
    data object UpdateInProgress : UpdateCheckResult
    /**
     * message is text meant for the user, not the failure's cause. The desktop checker always
     * sends the same sentence.
     */
    data class CheckFailed(val message: String) : UpdateCheckResult
}
