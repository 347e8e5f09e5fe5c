/*
 * Declares local storage for one settings object per business. It offers a Flow of non-null
 * settings, an unsynced save, and sync calls to fetch pending settings, mark them synced or
 * failed, or save remote ones.
 */
package com.garmenix.project.domain.repositories.sqldelight

import com.garmenix.project.domain.models.supabase.CustomerSettingsDomain
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.Flow

interface CustomerSettingsLocalRepository {
    fun observeSettings(businessId: String): Flow<CustomerSettingsDomain>
    suspend fun saveSettingsUnsynced(settings: CustomerSettingsDomain): DataResult<Unit>
    suspend fun getUnsyncedSettings(businessId: String): DataResult<CustomerSettingsDomain?>
    /**
     * Takes the whole settings object, while the failure variant takes only the businessId and an
     * error string.
     */
    suspend fun markSettingsSynced(settings: CustomerSettingsDomain): DataResult<Unit>
    suspend fun markSettingsSyncFailed(businessId: String, error: String): DataResult<Unit>
    suspend fun saveSettingsFromRemote(settings: CustomerSettingsDomain): DataResult<Unit>
}
