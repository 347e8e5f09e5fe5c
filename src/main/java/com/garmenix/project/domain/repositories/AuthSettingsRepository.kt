package com.garmenix.project.domain.repositories

import com.garmenix.project.domain.models.authentication.AuthSettingsDomain
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.Flow

/**
 * Repository for managing authentication settings and business authentication configurations.
 * This repository handles the fetching and management of authentication settings
 * that are required for implementing custom authentication logic in the app.
 */
interface AuthSettingsRepository {

    /**
     * Get authentication settings for a business
     *
     * @param businessId The ID of the business
     * @return DataResult containing the AuthSettings or error information
     */
    suspend fun getAuthSettings(businessId: String): DataResult<AuthSettingsDomain>

    /**
     * Get authentication settings as a Flow for reactive updates
     *
     * @param businessId The ID of the business
     * @return Flow that emits the settings
     */
    suspend fun getAuthSettingsFlow(businessId: String): Flow<AuthSettingsDomain>

    /**
     * Save authentication settings for a business
     *
     * @param businessId The ID of the business
     * @param authSettings The authentication settings to save
     * @return DataResult indicating success or failure
     */
    suspend fun saveAuthSettings(
        businessId: String,
        authSettings: AuthSettingsDomain,
    ): DataResult<Boolean>

    /**
     * Update existing authentication settings
     *
     * @param businessId The ID of the business
     * @param authSettings The updated settings
     * @return DataResult indicating success or failure
     */
    suspend fun updateAuthSettings(
        businessId: String,
        authSettings: AuthSettingsDomain,
    ): DataResult<Boolean>

    /**
     * Delete authentication settings for a business
     *
     * @param businessId The ID of the business
     * @return DataResult indicating success or failure
     */
    suspend fun deleteAuthSettings(businessId: String): DataResult<Boolean>

    /**
     * Check if authentication settings exist for a business
     *
     * @param businessId The ID of the business
     * @return Boolean indicating whether settings exist
     */
    suspend fun settingsExist(businessId: String): Boolean

    /**
     * Reset authentication settings to default state
     *
     * @param businessId The ID of the business
     * @return DataResult indicating success or failure
     */
    suspend fun resetToDefaults(businessId: String): DataResult<Boolean>

    /**
     * Clear all authentication settings for a business
     *
     * @param businessId The ID of the business
     * @return DataResult indicating success or failure
     */
    suspend fun clearAllAuthSettings(businessId: String): DataResult<Unit>
}
