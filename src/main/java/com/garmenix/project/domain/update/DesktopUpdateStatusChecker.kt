/*
 * Reports the desktop app's installed version and maps the repository's update check onto
 * UpdateCheckResult. A successful null result means up to date, and a non-null update yields its
 * latest version.
 */
package com.garmenix.project.domain.update

import com.garmenix.project.update.DesktopAppInfo
import com.garmenix.project.update.DesktopUpdateRepository

/**
 * Desktop [UpdateStatusChecker] backed by [DesktopUpdateRepository]. Any failure of the
 * check is reported as [UpdateCheckResult.CheckFailed].
 */
class DesktopUpdateStatusChecker(
    private val repository: DesktopUpdateRepository,
) : UpdateStatusChecker {

    override suspend fun currentVersion(): String = DesktopAppInfo.versionName

    /**
     * The failure's exception is dropped, so CheckFailed always carries the same
     * connection-and-retry message, whatever went wrong.
     */
    override suspend fun checkNow(): UpdateCheckResult =
        repository.checkForUpdate().fold(
            onSuccess = { update ->
                if (update == null) UpdateCheckResult.UpToDate
                else UpdateCheckResult.UpdateAvailable(latestVersion = update.latestVersion)
            },
            onFailure = {
                UpdateCheckResult.CheckFailed(
                    message = "Couldn't check for updates. Check your connection and try again."
                )
            }
        )
}
