package com.garmenix.project.data.sync

import com.garmenix.project.Logger
import com.garmenix.project.domain.repositories.sqldelight.CustomerSettingsLocalRepository
import com.garmenix.project.domain.repositories.supabase.CustomerSettingsRepository
import com.garmenix.project.domain.utils.DataResult

/**
 * Pushes and pulls a business's customer settings between [CustomerSettingsLocalRepository]
 * and the remote [CustomerSettingsRepository].
 */
class CustomerSettingsSyncCoordinator(
    private val settingsLocal: CustomerSettingsLocalRepository,
    private val settingsRemote: CustomerSettingsRepository
) {
    /** Push this business's unsynced settings (if any) and mark them synced, or failed on error. */
    suspend fun pushPending(businessId: String) {
        // A failed local read and a result with no pending settings both end the push with nothing
        // sent.
        val pending = (settingsLocal.getUnsyncedSettings(businessId)
            as? DataResult.Success)?.data ?: return
        when (val r = settingsRemote.pushSettings(pending)) {
            is DataResult.Success -> settingsLocal.markSettingsSynced(pending)
            is DataResult.Error -> {
                Logger.logError("CustomerSettingsSyncCoordinator: push settings for $businessId failed: ${r.message}")
                settingsLocal.markSettingsSyncFailed(businessId, r.message)
            }
        }
    }

    /**
     * Pull the remote settings and save them locally (no-op if the server has none). Returns `false`
     * on a fetch failure.
     */
    suspend fun pull(businessId: String): Boolean =
        when (val remote = settingsRemote.fetchSettings(businessId)) {
            is DataResult.Success -> {
                // A successful fetch with no data leaves local settings untouched and still
                // returns true.
                remote.data?.let { settingsLocal.saveSettingsFromRemote(it) }
                true
            }

            is DataResult.Error -> {
                // Only a fetch error returns false; local saving is not attempted.
                Logger.logError("CustomerSettingsSyncCoordinator: pull failed: ${remote.message}")
                false
            }
        }
}
