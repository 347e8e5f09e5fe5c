/*
 * Passes reads, writes, resets and observation of auth settings straight to the repository, adding
 * one flow in loadOrCreate. There, a missing record is created from AuthSettingsDomain defaults
 * and then read again. The outcome says whether settings loaded, the first read failed for another
 * reason, or creating or re-reading the defaults failed.
 */
package com.garmenix.project.ui.screens.authentication

import com.garmenix.project.domain.models.authentication.AuthSettingsDomain
import com.garmenix.project.domain.repositories.AuthSettingsRepository
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.Flow

class AuthSettingsGatewayImpl(
    private val authSettingsRepository: AuthSettingsRepository,
) : AuthSettingsGateway {

    override suspend fun loadOrCreate(businessId: String): AuthSettingsLoadOutcome {
        when (val result = authSettingsRepository.getAuthSettings(businessId)) {
            is DataResult.Success -> return AuthSettingsLoadOutcome.Loaded(result.data)
            is DataResult.Error -> {
                // A "not found" message triggers the create-defaults path below.
                // Any other error is reported as SilentRetry.
                if (!result.message.contains("not found", ignoreCase = true)) {
                    return AuthSettingsLoadOutcome.SilentRetry
                }
            }
        }

        // Settings are missing: create defaults, then re-fetch.
        when (val save = authSettingsRepository.saveAuthSettings(businessId, AuthSettingsDomain())) {
            is DataResult.Error ->
                return AuthSettingsLoadOutcome.Failed("Failed to create default auth settings:${save.message}")
            is DataResult.Success -> Unit
        }

        // Reading again, rather than returning the defaults just saved, means Loaded carries what
        // the repository holds after the save.
        return when (val reloaded = authSettingsRepository.getAuthSettings(businessId)) {
            is DataResult.Success -> AuthSettingsLoadOutcome.Loaded(reloaded.data)
            is DataResult.Error ->
                AuthSettingsLoadOutcome.Failed("Failed to load default auth settings: ${reloaded.message}")
        }
    }

    override suspend fun observe(businessId: String): Flow<AuthSettingsDomain?> =
        authSettingsRepository.getAuthSettingsFlow(businessId)

    override suspend fun save(businessId: String, settings: AuthSettingsDomain): DataResult<Boolean> =
        authSettingsRepository.saveAuthSettings(businessId, settings)

    override suspend fun resetToDefaults(businessId: String): DataResult<Boolean> =
        authSettingsRepository.resetToDefaults(businessId)
}
