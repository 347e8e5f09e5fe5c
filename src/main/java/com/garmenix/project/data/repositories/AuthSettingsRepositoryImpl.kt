/*
 * Keeps per-business authentication settings in a local SQLDelight database and converts rows to
 * and from the domain model with mapper extensions. Most methods move their work to
 * Dispatchers.Default and turn any exception into DataResult.Error, using the exception message or
 * a fixed fallback text. Saving always goes through updateAuthSettings, which updates the
 * business's existing row or inserts a new one. The one-shot read reports a missing row as an
 * error, while the reactive read emits a default settings object instead.
 */
package com.garmenix.project.data.repositories

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToOneOrNull
import com.garmenix.project.data.mapper.toAuthSettingDomain
import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.domain.models.authentication.AuthSettingsDomain
import com.garmenix.project.domain.repositories.AuthSettingsRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.local.database.Database
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class AuthSettingsRepositoryImpl(
    driverFactory: DatabaseDriverFactory,
) : AuthSettingsRepository {

    /**
     * One Database instance per repository, built from the injected driver factory and shared by
     * every method below.
     */
    private val database = Database(driverFactory)


    override suspend fun getAuthSettings(businessId: String): DataResult<AuthSettingsDomain> =
        withContext(Dispatchers.Default) {
            try {
                val settings = database.dbQuery.getAuthSettingsByBusinessId(businessId)
                    .executeAsOneOrNull()

                if (settings != null) {
                    DataResult.Success(settings.toAuthSettingDomain())
                } else {
                    // A missing row is an error here, unlike getAuthSettingsFlow, which
                    // substitutes defaults.
                    DataResult.Error("Auth settings not found")
                }
            } catch (e: Exception) {
                DataResult.Error(e.message ?: "Failed to getUserById auth settings")
            }
        }

    /**
     * withContext only covers building the flow. asFlow re-runs the query each time SQLDelight
     * reports a change, and mapToOneOrNull emits null when no row exists. The map step then
     * replaces that null with AuthSettingsDomain(), so collectors never see null.
     */
    override suspend fun getAuthSettingsFlow(businessId: String): Flow<AuthSettingsDomain> =
        withContext(Dispatchers.Default) {
            database.dbQuery.getAuthSettingsByBusinessId(businessId)
                .asFlow()
                .mapToOneOrNull(Dispatchers.Default)
                .map { settings ->
                    settings?.toAuthSettingDomain() ?: AuthSettingsDomain()
                }
        }


    override suspend fun saveAuthSettings(
        businessId: String,
        authSettings: AuthSettingsDomain,
    ): DataResult<Boolean> = withContext(Dispatchers.Default) {
        try {
            // Same behaviour as update. updateAuthSettings already returns Error for its own
            // failures, so this catch only sees exceptions that escape it.
            updateAuthSettings(businessId,authSettings)
        } catch (e: Exception) {
            DataResult.Error(e.message ?: "Failed to save auth settings")
        }
    }

    override suspend fun updateAuthSettings(
        businessId: String,
        authSettings: AuthSettingsDomain,
    ): DataResult<Boolean> = withContext(Dispatchers.Default) {
        try {

            // Whether a row exists for this business decides between update and insert. The update
            // keeps the existing row's id.
            val existingSettings = database.dbQuery.getAuthSettingsByBusinessId(businessId)
                .executeAsOneOrNull()

            if (existingSettings != null) {
                // Enums are stored by name and booleans as 1L or 0L. updatedAt is the current
                // epoch milliseconds written as a string.
                database.dbQuery.updateAuthSettings(
                    loginMethod = authSettings.loginMethod.name,
                    loginMode = authSettings.loginMode.name,
                    sessionTimeout = authSettings.sessionTimeout?.toLong(),
                    maxFailedAttempts = authSettings.maxFailedAttempts.toLong(),
                    passwordComplexity = authSettings.passwordComplexity.toString(),
                    autoLogoutEnabled = if (authSettings.autoLogoutEnabled) 1L else 0L,
                    requirePinOnAppOpen = if (authSettings.requirePinOnAppOpen) 1L else 0L,
                    requirePinOnAppResume = if (authSettings.requirePinOnAppResume) 1L else 0L,
                    appLockTimeoutMinutes = authSettings.appLockTimeoutMinutes.toLong(),
                    biometricEnabled = if (authSettings.biometricEnabled) 1L else 0L,
                    twoFactorEnabled = if (authSettings.twoFactorEnabled) 1L else 0L,
                    updatedAt = OraClock.now().toEpochMilliseconds().toString(),
                    businessId = businessId,
                    id = existingSettings.id
                )
            } else {
                // New rows take all columns, including ids and timestamps, from the toLocal
                // mapping.
                database.dbQuery.insertAuthSettings(authSettings.toLocal(businessId))
            }

            DataResult.Success(true)
        } catch (e: Exception) {
            DataResult.Error(e.message ?: "Failed to update auth settings")
        }
    }

    override suspend fun deleteAuthSettings(businessId: String): DataResult<Boolean> =
        withContext(Dispatchers.Default) {
            try {
                // Runs the same query as clearAllAuthSettings. The two differ only in the success
                // value they return.
                database.dbQuery.clearAllAuthSettings(businessId)
                DataResult.Success(true)
            } catch (e: Exception) {
                DataResult.Error(e.message ?: "Failed to delete auth settings")
            }
        }


    override suspend fun settingsExist(businessId: String): Boolean =
        withContext(Dispatchers.Default) {
            try {
                // A null query result counts as false. Any exception also yields false, so a
                // failure looks the same as absent settings.
                database.dbQuery.settingsExist(businessId).executeAsOneOrNull() ?: false
            } catch (e: Exception) {
                false
            }
        }

    override suspend fun resetToDefaults(businessId: String): DataResult<Boolean> {

        return try {
            // Clears the settings first, so the following save finds no row and inserts a fresh
            // one built from default values.
            database.dbQuery.clearAllAuthSettings(businessId)
            saveAuthSettings(businessId, AuthSettingsDomain())
        } catch (e: Exception) {
            DataResult.Error(e.message ?: "Failed to reset to default settings")
        }
    }

    /**
     * Unlike most methods, this runs on the caller's coroutine context instead of switching to
     * Dispatchers.Default.
     */
    override suspend fun clearAllAuthSettings(businessId: String): DataResult<Unit> {
        return try {
            database.dbQuery.clearAllAuthSettings(businessId)
            DataResult.Success(Unit)
        } catch (e: Exception) {
            DataResult.Error(e.message ?: "Failed to clear all auth settings")
        }
    }
}
