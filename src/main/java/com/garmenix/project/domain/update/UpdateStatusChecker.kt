package com.garmenix.project.domain.update

/**
 * Platform seam for reporting the installed version and checking for updates.
 */
interface UpdateStatusChecker {
    suspend fun currentVersion(): String

    /**
     * The desktop implementation returns CheckFailed rather than throwing when the check fails.
     */
    suspend fun checkNow(): UpdateCheckResult
}
