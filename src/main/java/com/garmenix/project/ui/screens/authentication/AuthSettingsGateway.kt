package com.garmenix.project.ui.screens.authentication

import com.garmenix.project.domain.models.authentication.AuthSettingsDomain
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.Flow

/**
 * Seam over [AuthSettingsRepository] for reading and writing auth settings;
 * [AuthSettingsGatewayImpl] is the real implementation.
 */
interface AuthSettingsGateway {
    /**
     * Missing settings are reported through the outcome type rather than by throwing, and they may
     * be created as defaults.
     */
    suspend fun loadOrCreate(businessId: String): AuthSettingsLoadOutcome
    suspend fun observe(businessId: String): Flow<AuthSettingsDomain?>
    suspend fun save(businessId: String, settings: AuthSettingsDomain): DataResult<Boolean>
    suspend fun resetToDefaults(businessId: String): DataResult<Boolean>
}
