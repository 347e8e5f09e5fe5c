/*
 * Checks that a business's essential data is ready, then starts a background full sync when usable
 * data exists.
 */
package com.garmenix.project.data.sync

import com.garmenix.project.data.sync.models.EssentialsResult

class WorkspaceStartupCoordinator(
    private val syncEngine: SyncEngine
) {
    suspend fun ensureEssentialsReady(businessId: String): EssentialsResult {
        val essentialsResult = syncEngine.ensureEssentialsReady(businessId)

        // Also syncs when essentials failed but cached data exists.
        if (essentialsResult == EssentialsResult.READY ||
            essentialsResult == EssentialsResult.FAILED_WITH_CACHE
        ) {
            syncEngine.syncAllAsync(businessId)
        }

        return essentialsResult
    }
}
