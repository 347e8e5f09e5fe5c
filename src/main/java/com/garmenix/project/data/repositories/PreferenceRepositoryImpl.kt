/*
 * Exposes app preferences to the domain layer by forwarding each save, read and delete straight to
 * AppPreferenceManager, with no caching or transformation of its own. Reads return the manager's
 * Flows, so callers collect them for current and later values. The one exception is the current
 * user id, which is taken from AuthenticationRepository once per call and wrapped in a
 * single-value Flow. Browser preferences, bulk mappings, pin failures and timestamps pass through
 * as strings that this class never parses.
 */
package com.garmenix.project.data.repositories

import com.garmenix.project.domain.models.PrinterConfig
import com.garmenix.project.domain.models.ThemeMode
import com.garmenix.project.domain.preference.AppPreferenceManager
import com.garmenix.project.domain.preference.CachedBusinessContext
import com.garmenix.project.domain.repositories.AuthenticationRepository
import com.garmenix.project.domain.repositories.PreferenceRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

class PreferenceRepositoryImpl(
    private val preferenceManager: AppPreferenceManager,
    private val authenticationRepository: AuthenticationRepository,
) : PreferenceRepository {
    /**
     * The custom getter means every access reads the manager's property again, rather than a value
     * captured at construction.
     */
    override val themeMode: Flow<ThemeMode> get() = preferenceManager.themeMode

    override suspend fun setThemeMode(mode: ThemeMode) = preferenceManager.setThemeMode(mode)

    override suspend fun saveBusinessId(businessId: String) =
        preferenceManager.saveBusinessId(businessId)

    /**
     * The declared Boolean is whatever the manager reports for the save. The id savers around it
     * leave their return type inferred from the manager call.
     */
    override suspend fun saveCachedBusinessContext(context: CachedBusinessContext): Boolean =
        preferenceManager.saveCachedBusinessContext(context)

    override suspend fun saveInventoryId(inventoryId: String) =
        preferenceManager.saveInventoryId(inventoryId)

    override suspend fun saveOwnerId(ownerId: String) = preferenceManager.saveOwnerId(ownerId)

    /**
     * Writes to the manager only. readUserId does not read this stored value back, so a saved id
     * is not what that method returns.
     */
    override suspend fun saveUserId(userId: String) = preferenceManager.saveUserId(userId)

    /**
     * Stored in the manager, so unlike readUserId, the value read back comes from preferences
     * rather than the live auth session.
     */
    override suspend fun saveLastKnownAuthUserId(userId: String) =
        preferenceManager.saveLastKnownAuthUserId(userId)

    override suspend fun saveActiveOperatorId(userId: String) =
        preferenceManager.saveActiveOperatorId(userId)

    override suspend fun saveActiveCustomerId(customerId: String) =
        preferenceManager.saveActiveCustomerId(customerId)

    override suspend fun readBusinessId(): Flow<String?> = preferenceManager.readBusinessId()

    override suspend fun readCachedBusinessContext(): Flow<CachedBusinessContext?> =
        preferenceManager.readCachedBusinessContext()

    override suspend fun readInventoryId(): Flow<String?> = preferenceManager.readInventoryId()

    override suspend fun readOwnerId(): Flow<String?> = preferenceManager.readOwnerId()

    // The user id comes from the current auth session, not from stored preferences.
    override suspend fun readUserId(): Flow<String?> {
        // Queried once when this function runs. The returned Flow does not follow a later sign-in
        // or sign-out, so callers must call again for a fresh id.
        val userId = authenticationRepository.getCurrentUserId()
        // A missing session becomes an empty string rather than null, even though the type allows
        // null. With no current user id, the Flow emits just "" and completes, so a null check by
        // the caller never matches.
        return flowOf(userId ?: "")
    }

    override suspend fun readLastKnownAuthUserId(): Flow<String?> =
        preferenceManager.readLastKnownAuthUserId()

    override suspend fun readActiveOperatorId(): Flow<String?> =
        preferenceManager.readActiveOperatorId()

    override suspend fun readActiveCustomerId(): Flow<String?> =
        preferenceManager.readActiveCustomerId()

    override suspend fun deleteBusinessId() = preferenceManager.deleteBusinessId()

    override suspend fun deleteCachedBusinessContext() =
        preferenceManager.deleteCachedBusinessContext()

    override suspend fun deleteInventoryId() = preferenceManager.deleteInventoryId()

    override suspend fun deleteOwnerId() = preferenceManager.deleteOwnerId()

    /**
     * Clears only the manager's copy; readUserId keeps returning the auth session id afterward.
     */
    override suspend fun deleteUserId() = preferenceManager.deleteUserId()

    override suspend fun deleteLastKnownAuthUserId() =
        preferenceManager.deleteLastKnownAuthUserId()

    override suspend fun deleteActiveOperatorId() =
        preferenceManager.deleteActiveOperatorId()

    override suspend fun deleteActiveCustomerId() =
        preferenceManager.deleteActiveCustomerId()

    /**
     * The manager decides which values count as session preferences; this class adds no deletes of
     * its own around the call.
     */
    override suspend fun clearSessionPreferences() =
        preferenceManager.clearSessionPreferences()

    /**
     * The save result is the manager's Boolean. The matching read exposes PrinterConfig?, so
     * callers must handle the case where nothing is saved.
     */
    override suspend fun savePrinterConfig(config: PrinterConfig): Boolean =
        preferenceManager.savePrinterConfig(config)

    override suspend fun readPrinterConfig(): Flow<PrinterConfig?> =
        preferenceManager.readPrinterConfig()

    override suspend fun clearPrinterConfig() =
        preferenceManager.clearPrinterConfig()

    override suspend fun saveOrderViewType(viewType: String): Boolean =
        preferenceManager.saveOrderViewType(viewType)

    override suspend fun readOrderViewType(): Flow<String?> =
        preferenceManager.readOrderViewType()

    /**
     * Mappings arrive already serialized, and this class stores and returns the JSON text
     * unchanged, so encoding and decoding stay with the caller.
     */
    override suspend fun saveInventoryBulkMappings(mappingsJson: String): Boolean =
        preferenceManager.saveInventoryBulkMappings(mappingsJson)

    override suspend fun readInventoryBulkMappings(): Flow<String?> =
        preferenceManager.readInventoryBulkMappings()

    override suspend fun saveInventoryBrowserPreferences(preferencesJson: String): Boolean =
        preferenceManager.saveInventoryBrowserPreferences(preferencesJson)

    override suspend fun readInventoryBrowserPreferences(): Flow<String?> =
        preferenceManager.readInventoryBrowserPreferences()

    override suspend fun saveRawMaterialBrowserPreferences(preferencesJson: String): Boolean =
        preferenceManager.saveRawMaterialBrowserPreferences(preferencesJson)

    override suspend fun readRawMaterialBrowserPreferences(): Flow<String?> =
        preferenceManager.readRawMaterialBrowserPreferences()

    override suspend fun saveProductBrowserPreferences(preferencesJson: String): Boolean =
        preferenceManager.saveProductBrowserPreferences(preferencesJson)

    override suspend fun readProductBrowserPreferences(): Flow<String?> =
        preferenceManager.readProductBrowserPreferences()

    override suspend fun saveInventoryViewMode(mode: String): Boolean =
        preferenceManager.saveInventoryViewMode(mode)

    override suspend fun readInventoryViewMode(): Flow<String?> =
        preferenceManager.readInventoryViewMode()

    /**
     * Failure records are kept as a JSON string like the browser preferences, so counting or
     * expiring failures happens outside this class.
     */
    override suspend fun saveInventoryAdjustmentPinFailures(failuresJson: String): Boolean =
        preferenceManager.saveInventoryAdjustmentPinFailures(failuresJson)

    override suspend fun readInventoryAdjustmentPinFailures(): Flow<String?> =
        preferenceManager.readInventoryAdjustmentPinFailures()

    /**
     * Timestamps are passed as strings in whatever format the caller chose. The matching read
     * returns that same text, and no parsing or comparison happens here.
     */
    override suspend fun saveAppUnlockTimestamp(timestamp: String): Boolean =
        preferenceManager.saveAppUnlockTimestamp(timestamp)

    override suspend fun readAppUnlockTimestamp(): Flow<String?> =
        preferenceManager.readAppUnlockTimestamp()

    override suspend fun saveLastActiveTimestamp(timestamp: String): Boolean =
        preferenceManager.saveLastActiveTimestamp(timestamp)

    override suspend fun readLastActiveTimestamp(): Flow<String?> =
        preferenceManager.readLastActiveTimestamp()

    override suspend fun saveLastSeenHeartbeatSentAt(timestamp: String): Boolean =
        preferenceManager.saveLastSeenHeartbeatSentAt(timestamp)

    override suspend fun readLastSeenHeartbeatSentAt(): Flow<String?> =
        preferenceManager.readLastSeenHeartbeatSentAt()

    /**
     * Boolean settings read back as a non-null Flow<Boolean>, so any default for an unset value
     * comes from the manager.
     */
    override suspend fun saveAutoUpdatePaused(paused: Boolean): Boolean =
        preferenceManager.saveAutoUpdatePaused(paused)

    override suspend fun readAutoUpdatePaused(): Flow<Boolean> =
        preferenceManager.readAutoUpdatePaused()

    override suspend fun saveProductQuickLookEnabled(enabled: Boolean): Boolean =
        preferenceManager.saveProductQuickLookEnabled(enabled)

    /**
     * Declared without suspend, unlike the other readers, so the Flow can be obtained from
     * non-suspending code and collected later.
     */
    override fun readProductQuickLookEnabled(): Flow<Boolean> =
        preferenceManager.readProductQuickLookEnabled()
}
