/*
 * Defines a preference store for session ids, cached business context, printer setup, browser and
 * view choices, and app-lock timestamps. Writers are suspend calls returning a Boolean. Most
 * readers are suspend calls that return a Flow, so a caller first invokes the reader inside a
 * coroutine and then collects the Flow. Values come back as nullable Strings, and serialized
 * settings are passed as ready-made strings that callers encode and decode themselves.
 */
package com.garmenix.project.domain.repositories

import com.garmenix.project.domain.models.PrinterConfig
import com.garmenix.project.domain.models.ThemeMode
import com.garmenix.project.domain.preference.CachedBusinessContext
import kotlinx.coroutines.flow.Flow

interface PreferenceRepository {
    /**
     * Theme is exposed as a Flow property rather than a suspend reader, so it can be collected
     * without first calling a suspend function.
     */
    val themeMode: Flow<ThemeMode>

    suspend fun setThemeMode(mode: ThemeMode)

    suspend fun saveBusinessId(businessId: String): Boolean

    suspend fun saveCachedBusinessContext(context: CachedBusinessContext): Boolean

    suspend fun readCachedBusinessContext(): Flow<CachedBusinessContext?>

    suspend fun deleteCachedBusinessContext()

    suspend fun saveInventoryId(inventoryId: String): Boolean

    suspend fun saveOwnerId(ownerId: String): Boolean

    suspend fun saveUserId(userId: String): Boolean

    suspend fun saveLastKnownAuthUserId(userId: String): Boolean

    suspend fun saveActiveOperatorId(userId: String): Boolean

    suspend fun saveActiveCustomerId(customerId: String): Boolean

    suspend fun readBusinessId(): Flow<String?>

    suspend fun readInventoryId(): Flow<String?>

    suspend fun readOwnerId(): Flow<String?>

    suspend fun readUserId(): Flow<String?>

    suspend fun readLastKnownAuthUserId(): Flow<String?>

    suspend fun readActiveOperatorId(): Flow<String?>

    suspend fun readActiveCustomerId(): Flow<String?>

    suspend fun deleteBusinessId()

    suspend fun deleteInventoryId()

    suspend fun deleteOwnerId()

    suspend fun deleteUserId()

    suspend fun deleteLastKnownAuthUserId()

    suspend fun deleteActiveOperatorId()

    suspend fun deleteActiveCustomerId()

    /**
     * This clears session state in one call, but the interface does not say which keys it covers,
     * so don't assume it matches the individual deletes above.
     */
    suspend fun clearSessionPreferences()

    suspend fun savePrinterConfig(config: PrinterConfig): Boolean

    suspend fun readPrinterConfig(): Flow<PrinterConfig?>

    suspend fun clearPrinterConfig()

    suspend fun saveOrderViewType(viewType: String): Boolean

    suspend fun readOrderViewType(): Flow<String?>

    suspend fun saveInventoryBulkMappings(mappingsJson: String): Boolean

    suspend fun readInventoryBulkMappings(): Flow<String?>

    suspend fun saveInventoryBrowserPreferences(preferencesJson: String): Boolean

    suspend fun readInventoryBrowserPreferences(): Flow<String?>

    suspend fun saveRawMaterialBrowserPreferences(preferencesJson: String): Boolean

    suspend fun readRawMaterialBrowserPreferences(): Flow<String?>

    suspend fun saveProductBrowserPreferences(preferencesJson: String): Boolean

    suspend fun readProductBrowserPreferences(): Flow<String?>

    suspend fun saveInventoryViewMode(mode: String): Boolean

    suspend fun readInventoryViewMode(): Flow<String?>

    suspend fun saveInventoryAdjustmentPinFailures(failuresJson: String): Boolean

    suspend fun readInventoryAdjustmentPinFailures(): Flow<String?>

    // App lock preferences
    suspend fun saveAppUnlockTimestamp(timestamp: String): Boolean

    /**
     * Unlock and last-active times are stored as strings with no format fixed here, so writers and
     * readers must agree on one.
     */
    suspend fun readAppUnlockTimestamp(): Flow<String?>

    suspend fun saveLastActiveTimestamp(timestamp: String): Boolean

    suspend fun readLastActiveTimestamp(): Flow<String?>

    /**
     * Timestamp of the last successful `updateLastSeen` call.
     */
    suspend fun saveLastSeenHeartbeatSentAt(timestamp: String): Boolean

    suspend fun readLastSeenHeartbeatSentAt(): Flow<String?>

    // In-app update preferences
    suspend fun saveAutoUpdatePaused(paused: Boolean): Boolean

    /**
     * Unlike the string readers, this emits non-null Booleans, so callers have no null to handle
     * for the pause flag.
     */
    suspend fun readAutoUpdatePaused(): Flow<Boolean>

    // Product-image quick-look toggle
    suspend fun saveProductQuickLookEnabled(enabled: Boolean): Boolean

    /**
     * Unlike the other readers, this is not suspend, so its Flow can be obtained outside a
     * coroutine.
     */
    fun readProductQuickLookEnabled(): Flow<Boolean>
}
