/*
 * Declares push and fetch of the single customer settings row of a business; fetch yields a
 * nullable value that callers must handle.
 */
package com.garmenix.project.domain.repositories.supabase

import com.garmenix.project.domain.models.supabase.CustomerSettingsDomain
import com.garmenix.project.domain.utils.DataResult

/** One configuration row per business. */
interface CustomerSettingsRepository {
    suspend fun pushSettings(settings: CustomerSettingsDomain): DataResult<Unit>
    suspend fun fetchSettings(businessId: String): DataResult<CustomerSettingsDomain?>
}
