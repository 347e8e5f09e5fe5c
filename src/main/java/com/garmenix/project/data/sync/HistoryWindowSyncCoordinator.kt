package com.garmenix.project.data.sync

import com.garmenix.project.Logger
import com.garmenix.project.domain.models.HistoryWindowDomain
import com.garmenix.project.domain.repositories.sqldelight.HistoryWindowLocalRepository
import com.garmenix.project.domain.repositories.supabase.HistoryWindowRepository
import com.garmenix.project.domain.utils.DataResult

private const val TAG = "HistoryWindowSyncCoordinator"

/**
 * Keeps the single history-window row per business in sync with the server.
 * There is no queue/dirty machinery: every refresh overwrites the local row
 * with the server's current value and prunes local data outside the window.
 */
class HistoryWindowSyncCoordinator(
    private val windowLocal: HistoryWindowLocalRepository,
    private val windowRemote: HistoryWindowRepository,
) {

    /**
     * Fetches the window from the server. On failure, leaves the last
     * locally-saved window in place rather than clearing it. When the server
     * has no row, a default row for the business is saved instead.
     */
    suspend fun refresh(businessId: String): Boolean {
        val result = windowRemote.fetchWindow(businessId)
        return when (result) {
            is DataResult.Success -> {
                // With no server row, a window with a null bound for this business is saved, so
                // the local row always matches the latest fetch.
                val window = result.data
                    ?: HistoryWindowDomain(businessId, null)
                windowLocal.saveWindow(window)
                // Pruning uses the window that was just saved, including the default one.
                windowLocal.pruneBefore(window)
                true
            }
            is DataResult.Error -> {
                // The local window and data are left as they were.
                Logger.logError("$TAG: refresh failed: ${result.message}")
                false
            }
        }
    }

}
