/*
 * Persists app preferences through PreferenceSource, exposing each one as a suspend save or delete
 * and a Flow read. A JSON-encoded CachedBusinessContext under a single key holds the business,
 * owner and user ids. The helpers read that context once to find the current business id, then
 * write most per-business values under a key formed as prefix_businessId, or under a global key
 * when no business id is cached. Reads of those values follow readBusinessId and switch keys
 * whenever the cached business changes. Device-wide flags, counters and timestamps use fixed keys,
 * and clearSessionPreferences removes session and business keys by matching name prefixes.
 */
package com.garmenix.project.domain.preference

import androidx.datastore.preferences.core.Preferences

import com.garmenix.project.Logger
import com.garmenix.project.domain.models.PrinterConfig
import com.garmenix.project.domain.models.ReceiptSettings
import com.garmenix.project.domain.models.ThemeMode
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.sources.local.preference.PreferenceSource

import java.io.IOException

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json

/**
 * Implementation of AppPreferenceManager using PreferenceSource.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class AppPreferenceManagerImpl(internal val source: PreferenceSource) : AppPreferenceManager {

    /** Key scoped to a business: `<prefix>_<businessId>`. */
    internal fun scopedStringKey(prefix: String, businessId: String): Preferences.Key<String> =
        PreferencesKeys.stringKey("${prefix}_$businessId")

    /**
     * Keys shared by the instance methods. Their string names also drive the prefix matching in
     * clearSessionPreferences, so renaming a key here without updating that predicate leaves the
     * key in place after a session clear.
     */
    companion object {
        // Stores the ThemeMode enum name, which themeMode reads back by name.
        val THEME_MODE = PreferencesKeys.stringKey("theme_mode")

        val BUSINESSID = PreferencesKeys.stringKey("business_id")

        // Global fallback for the inventory id. With a cached business the value goes to
        // "inventory_id_<businessId>" instead, for example "inventory_id_b7".
        val INVENTORYID = PreferencesKeys.stringKey("inventory_id")

        val OWNERID = PreferencesKeys.stringKey("owner_id")

        val USERID = PreferencesKeys.stringKey("user_id")

        /** Last-known authenticated user id. */
        val LAST_KNOWN_AUTH_USER_ID = PreferencesKeys.stringKey("last_known_auth_user_id")

        /** Persisted business context as JSON. */
        val CACHED_BUSINESS_CONTEXT = PreferencesKeys.stringKey("cached_business_context")

        // Global fallback for the active operator; its scoped form uses the same
        // "active_operator_id" prefix.
        val ACTIVEOPERATORID = PreferencesKeys.stringKey("active_operator_id")

        // Global fallback for the active customer. Its scoped form uses the prefix
        // "active_customer_id", not "customer_id", so clearSessionPreferences matches this global
        // name by equality and the scoped names by that other prefix.
        val CUSTOMERID = PreferencesKeys.stringKey("customer_id")

        // Holds PrinterConfig as JSON and, like the view-mode keys below it, serves as the global
        // fallback of a business-scoped value.
        val PRINTER_CONFIG = PreferencesKeys.stringKey("printer_config")
        val CATALOG_VIEW_MODE = PreferencesKeys.stringKey("catalog_view_mode")
        val PRODUCT_LIST_DISPLAY_MODE = PreferencesKeys.stringKey("product_list_display_mode")
        val CATALOG_ITEM_TYPE = PreferencesKeys.stringKey("catalog_item_type")
        val INVENTORY_VIEW_MODE = PreferencesKeys.stringKey("inventory_view_mode")
        // Scanner config string, business-scoped; readScannerConfig trims it on the way out.
        val SCANNER_CONFIG = PreferencesKeys.stringKey("scanner_config")
        val ORDER_VIEW_TYPE = PreferencesKeys.stringKey("order_view_type")
        // Written and read directly under this one key, never business-scoped.
        val STORE_SALES_PERIOD = PreferencesKeys.stringKey("store_sales_period")
        // Raw JSON text stored exactly as given, global only.
        val INVENTORY_BULK_MAPPINGS = PreferencesKeys.stringKey("inventory_bulk_mappings")
        val INVENTORY_BROWSER_PREFERENCES = PreferencesKeys.stringKey("inventory_browser_preferences")
        val RAW_MATERIAL_BROWSER_PREFERENCES = PreferencesKeys.stringKey("raw_material_browser_preferences")
        val PRODUCT_BROWSER_PREFERENCES = PreferencesKeys.stringKey("product_browser_preferences")
        // Global key, saved and read without business scoping.
        val INVENTORY_ADJUSTMENT_PIN_FAILURES = PreferencesKeys.stringKey("inventory_adjustment_pin_failures")
        // The app unlock, last active and heartbeat values are stored as strings and are
        // business-scoped.
        val APP_UNLOCK_TIMESTAMP = PreferencesKeys.stringKey("app_unlock_timestamp")
        val LAST_ACTIVE_TIMESTAMP = PreferencesKeys.stringKey("last_active_timestamp")
        val LAST_SEEN_HEARTBEAT_SENT_AT = PreferencesKeys.stringKey("last_seen_heartbeat_sent_at")
        // ReceiptSettings stored as JSON and business-scoped; a missing or malformed value reads
        // as ReceiptSettings().
        val RECEIPT_SETTINGS = PreferencesKeys.stringKey("receipt_settings")
        // The boolean, int and long keys from here on are device-wide and read as false, 0 or 0L
        // when absent.
        val AUTO_UPDATE_PAUSED = PreferencesKeys.booleanKey("auto_update_paused")
        val PRODUCT_QUICK_LOOK_ENABLED = PreferencesKeys.booleanKey("product_quick_look_enabled")
        val TRIAL_NUDGE_DISMISSED_THRESHOLD = PreferencesKeys.intKey("trial_nudge_dismissed_threshold")
        val LAST_SUB_EXPIRY_NOTIFIED_THRESHOLD = PreferencesKeys.intKey("last_sub_expiry_notified_threshold")
        val LAST_TRIAL_EXPIRY_NOTIFIED_THRESHOLD = PreferencesKeys.intKey("last_trial_expiry_notified_threshold")

        // Setup nudges
        val INVENTORY_SETUP_NUDGE_DISMISSED = PreferencesKeys.booleanKey("inventory_setup_nudge_dismissed")
        // The setup-nudge flags are not matched by clearSessionPreferences, so they survive a
        // session clear.
        val FLOW_CATEGORY_SETUP_NUDGE_DISMISSED = PreferencesKeys.booleanKey("flow_category_setup_nudge_dismissed")
        val EXPENSE_SETUP_NUDGE_DISMISSED = PreferencesKeys.booleanKey("expense_setup_nudge_dismissed")

        // First-sale nudge
        val FIRST_SALE_NUDGE_DISMISSED_AT = PreferencesKeys.longKey("first_sale_nudge_dismissed_at")
        // Saved together with FIRST_SALE_NUDGE_DISMISSED_AT by saveFirstSaleNudgeDismissal. Both
        // names start with first_sale_nudge_, so clearSessionPreferences removes them.
        val FIRST_SALE_NUDGE_DISMISS_COUNT = PreferencesKeys.intKey("first_sale_nudge_dismiss_count")

        // What's New tracking
        val WHATS_NEW_LAST_SEEN_DATE = PreferencesKeys.stringKey("whats_new_last_seen_date")

        // Last checked app version for What's New
        val WHATS_NEW_LAST_CHECKED_VERSION =
            PreferencesKeys.stringKey("whats_new_last_checked_version")

        // Feature tips
        val FEATURE_TIP_LAST_SHOWN_AT =
            PreferencesKeys.longKey("feature_tip_last_shown_at")
        // Stored as one string written by saveFeatureTipShown; clearSessionPreferences does not
        // clear it.
        val FEATURE_TIP_SEEN_IDS =
            PreferencesKeys.stringKey("feature_tip_seen_ids")
    }

    /**
     * Timestamp source for cachedAtEpochMs in the cached business context, in epoch milliseconds.
     */
    @OptIn(kotlin.time.ExperimentalTime::class)
    private fun nowEpochMs(): Long = OraClock.now().toEpochMilliseconds()

    /**
     * Shared codec for every JSON value here. ignoreUnknownKeys lets stored JSON that carries
     * fields the current class lacks still decode. encodeDefaults writes default-valued fields
     * too, so the stored text lists every field.
     */
    internal val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    /**
     * Reads the stored context once by taking the first emission of the key. Blank text and any
     * decode failure both give null, so callers cannot tell an absent context from a malformed
     * one.
     */
    private suspend fun readCachedBusinessContextOnce(): CachedBusinessContext? {
        return source.get(CACHED_BUSINESS_CONTEXT, "")
            .first()
            .takeIf { it.isNotBlank() }
            ?.let { raw ->
                try {
                    json.decodeFromString<CachedBusinessContext>(raw)
                } catch (_: Exception) {
                    null
                }
            }
    }

    /**
     * Encodes and stores the whole context, replacing what was there. Returns false if encoding or
     * saving throws.
     */
    private suspend fun writeCachedBusinessContext(context: CachedBusinessContext): Boolean {
        return try {
            source.save(
                CACHED_BUSINESS_CONTEXT,
                json.encodeToString(CachedBusinessContext.serializer(), context),
            )
            true
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Read-modify-write of the context. The transform receives null when nothing valid is stored
     * and must return the full next context. The read and the write are separate source calls.
     */
    private suspend fun updateCachedBusinessContext(
        transform: (CachedBusinessContext?) -> CachedBusinessContext,
    ): Boolean = try {
        val current = readCachedBusinessContextOnce()
        val next = transform(current)
        writeCachedBusinessContext(next)
    } catch (_: Exception) {
        false
    }

    /** Current tenant id from cached context only. */
    private suspend fun currentBusinessId(): String =
        readCachedBusinessContextOnce()?.businessId ?: ""

    /** Saves to the business-scoped key, or to the global key when no business is cached. */
    private suspend fun saveBusinessScopedValue(
        prefix: String,
        globalKey: Preferences.Key<String>,
        value: String,
    ): Boolean = try {
        // Looked up once per save. A missing or undecodable context gives "", and the value then
        // lands on the global key.
        val businessId = currentBusinessId()
        if (businessId.isBlank()) {
            source.save(globalKey, value)
        } else {
            // For example, prefix "printer_config" with business "b7" writes the key
            // "printer_config_b7".
            source.save(scopedStringKey(prefix, businessId), value)
        }
        true
    } catch (_: Exception) {
        false
    }

    /** Follows the current business id and reads its scoped key, or the global key without one. */
    private suspend fun readBusinessScopedValue(
        prefix: String,
        globalKey: Preferences.Key<String>,
        defaultValue: String,
    ): Flow<String> = readBusinessId().flatMapLatest { businessId ->
        if (businessId.isNullOrBlank()) {
            // flatMapLatest cancels the previous key's flow when the business id changes, so
            // switching business re-emits the new business's value, or defaultValue if it has
            // none. Because readBusinessId drops repeated ids, rewriting the context for the same
            // business does not restart this flow.
            source.get(globalKey, defaultValue)
        } else {
            source.get(scopedStringKey(prefix, businessId), defaultValue)
        }
    }

    /**
     * Removes only the key for the currently cached business, or the global key when none is
     * cached; other businesses' scoped copies stay. Exceptions from delete are not caught here.
     */
    private suspend fun deleteBusinessScopedValue(
        prefix: String,
        globalKey: Preferences.Key<String>,
    ) {
        val businessId = currentBusinessId()
        if (businessId.isNotBlank()) {
            source.delete(scopedStringKey(prefix, businessId))
        } else {
            source.delete(globalKey)
        }
    }

    /**
     * Defaults to "LIGHT" when unset, and any stored name that matches no ThemeMode entry also
     * maps to LIGHT.
     */
    override val themeMode: Flow<ThemeMode>
        get() = source.get(THEME_MODE, "LIGHT").map { name ->
            ThemeMode.entries.firstOrNull { it.name == name } ?: ThemeMode.LIGHT
        }

    /**
     * Returns whatever source.update returns.
     */
    override suspend fun setThemeMode(mode: ThemeMode) = source.update(THEME_MODE, mode.name)

    /**
     * Sets the business id in the cached context and keeps its other fields. The user id comes
     * from the cached context if non-blank, else from the last-known auth user key, else "".
     * cachedAtEpochMs is refreshed. For example, with no cached context and last-known user "u1",
     * this writes a new context with the given businessId and userId "u1".
     */
    override suspend fun saveBusinessId(businessId: String): Boolean = try {
        val current = readCachedBusinessContextOnce()
        val currentUserId = current?.userId
            ?.takeIf { it.isNotBlank() }
            ?: source.get(LAST_KNOWN_AUTH_USER_ID, "").first()
                .takeIf { it.isNotBlank() }
            ?: ""
        // Update cached business context only.
        writeCachedBusinessContext(
            (current ?: CachedBusinessContext()).copy(
                businessId = businessId,
                userId = currentUserId,
                cachedAtEpochMs = nowEpochMs(),
            ),
        )
    } catch (_: Exception) {
        false
    }

    /**
     * Replaces the whole stored context with the given one, unlike saveBusinessId and saveOwnerId,
     * which copy over the existing fields.
     */
    override suspend fun saveCachedBusinessContext(context: CachedBusinessContext): Boolean =
        writeCachedBusinessContext(context)

    /**
     * Scoped to the cached business; if no business is cached yet, the value lands on the global
     * inventory key.
     */
    override suspend fun saveInventoryId(inventoryId: String): Boolean =
        saveBusinessScopedValue("inventory_id", INVENTORYID, inventoryId)

    /**
     * Uses the same user-id fallback chain as saveBusinessId, but writes through
     * updateCachedBusinessContext. The context is therefore read twice: once here for the user id
     * and again inside the transform.
     */
    override suspend fun saveOwnerId(ownerId: String): Boolean = try {
        val current = readCachedBusinessContextOnce()
        val currentUserId = current?.userId
            ?.takeIf { it.isNotBlank() }
            ?: source.get(LAST_KNOWN_AUTH_USER_ID, "").first()
                .takeIf { it.isNotBlank() }
            ?: ""
        // Update cached context only.
        updateCachedBusinessContext { existing ->
            (existing ?: CachedBusinessContext()).copy(
                ownerId = ownerId,
                userId = currentUserId,
                cachedAtEpochMs = nowEpochMs(),
            )
        }
    } catch (_: Exception) {
        false
    }

    /**
     * Stores the id as the last-known auth user first, so that write stays even if the context
     * update below fails.
     */
    override suspend fun saveUserId(userId: String): Boolean = try {
        // Always mirror to the last-known auth user key.
        source.save(LAST_KNOWN_AUTH_USER_ID, userId)
        val current = readCachedBusinessContextOnce()
        // A context counts as present only with a non-blank business or owner id; a missing or
        // undecodable context counts as absent.
        val hasOwnerOrBusiness = !(current?.businessId.isNullOrBlank()) || !(current?.ownerId.isNullOrBlank())
        // Avoids creating a context that would hold only a user id; readUserId still sees the id
        // through LAST_KNOWN_AUTH_USER_ID.
        if (!hasOwnerOrBusiness) {
            // No business or owner in the cached context yet; nothing to update.
            true
        } else {
            // Update cached context only.
            updateCachedBusinessContext { existing ->
                (existing ?: CachedBusinessContext()).copy(
                    userId = userId,
                    cachedAtEpochMs = nowEpochMs(),
                )
            }
        }
    } catch (_: Exception) {
        false
    }

    /**
     * Writes only the last-known key and leaves the cached context's userId as it is.
     */
    override suspend fun saveLastKnownAuthUserId(userId: String): Boolean = try {
        source.save(LAST_KNOWN_AUTH_USER_ID, userId)
        true
    } catch (_: Exception) {
        false
    }

    override suspend fun saveActiveOperatorId(userId: String): Boolean =
        saveBusinessScopedValue("active_operator_id", ACTIVEOPERATORID, userId)

    /**
     * The scoped key is active_customer_id_<businessId>, while the global fallback is customer_id.
     */
    override suspend fun saveActiveCustomerId(customerId: String): Boolean =
        saveBusinessScopedValue("active_customer_id", CUSTOMERID, customerId)

    /**
     * Emits the business id on each change of the stored context; blank text or malformed JSON
     * gives null. distinctUntilChanged limits emissions to actual id changes, and
     * readBusinessScopedValue switches keys on those.
     */
    override suspend fun readBusinessId(): Flow<String?> =
        source.get(CACHED_BUSINESS_CONTEXT, "")
            .map { raw ->
                raw.takeIf { it.isNotBlank() }
                    ?.let { value ->
                        try {
                            json.decodeFromString<CachedBusinessContext>(value)
                        } catch (_: Exception) {
                            null
                        }
                    }
                    ?.businessId
            }
            .distinctUntilChanged()

    /**
     * Never emits null, because blank or malformed stored text becomes a default
     * CachedBusinessContext(). Consecutive equal contexts are dropped.
     */
    override suspend fun readCachedBusinessContext(): Flow<CachedBusinessContext> =
        source.get(CACHED_BUSINESS_CONTEXT, "")
            .map { raw ->
                raw.takeIf { it.isNotBlank() }
                    ?.let { value ->
                        try {
                            json.decodeFromString<CachedBusinessContext>(value)
                        } catch (_: Exception) {
                            null
                        }
                    }
                    ?: CachedBusinessContext()
            }
            .distinctUntilChanged()

    /**
     * Emits "" rather than null when no inventory id is stored for the current scope.
     */
    override suspend fun readInventoryId(): Flow<String?> =
        readBusinessScopedValue("inventory_id", INVENTORYID, "")

    /**
     * Taken from the cached context, so it follows saveOwnerId and is cleared by deleteOwnerId or
     * deleteBusinessId.
     */
    override suspend fun readOwnerId(): Flow<String?> =
        readCachedBusinessContext().map { it.ownerId }

    /**
     * Reads the same key as readLastKnownAuthUserId, not the context's userId field.
     */
    override suspend fun readUserId(): Flow<String?> =
        source.get(LAST_KNOWN_AUTH_USER_ID, "")

    override suspend fun readLastKnownAuthUserId(): Flow<String?> =
        source.get(LAST_KNOWN_AUTH_USER_ID, "")

    override suspend fun readActiveOperatorId(): Flow<String?> =
        readBusinessScopedValue("active_operator_id", ACTIVEOPERATORID, "")

    override suspend fun readActiveCustomerId(): Flow<String?> =
        readBusinessScopedValue("active_customer_id", CUSTOMERID, "")

    /**
     * Deletes the entire cached context, so the owner and user ids stored in it go too.
     * LAST_KNOWN_AUTH_USER_ID is untouched.
     */
    override suspend fun deleteBusinessId() {
        deleteCachedBusinessContext()
    }

    override suspend fun deleteInventoryId() {
        deleteBusinessScopedValue("inventory_id", INVENTORYID)
    }

    /**
     * Has the same effect as deleteBusinessId: the whole cached context is removed.
     */
    override suspend fun deleteOwnerId() {
        deleteCachedBusinessContext()
    }

    /**
     * Removes the last-known auth user key only; a userId inside the cached context remains.
     */
    override suspend fun deleteUserId() {
        deleteLastKnownAuthUserId()
    }

    override suspend fun deleteCachedBusinessContext() {
        source.delete(CACHED_BUSINESS_CONTEXT)
    }

    override suspend fun deleteLastKnownAuthUserId() {
        source.delete(LAST_KNOWN_AUTH_USER_ID)
    }

    override suspend fun deleteActiveOperatorId() {
        deleteBusinessScopedValue("active_operator_id", ACTIVEOPERATORID)
    }

    override suspend fun deleteActiveCustomerId() {
        deleteBusinessScopedValue("active_customer_id", CUSTOMERID)
    }

    /**
     * Clears session-scoped preferences.
     */
    override suspend fun clearSessionPreferences() {
        // Matches on raw key names, so each prefix removes the global key and every
        // business-scoped copy, for example "printer_config" and "printer_config_b7". Keys not
        // listed, such as view modes, scanner config, setup nudges, bulk mappings and feature
        // tips, survive.
        try {
            source.clearMatching { key ->
                key.startsWith("business_id") ||
                key.startsWith("inventory_id") ||
                    key.startsWith("owner_id") ||
                    key.startsWith("user_id") ||
                    key.startsWith("cached_business_context") ||
                    key.startsWith("active_operator_id") ||
                    key.startsWith("active_customer_id") ||
                    key == "customer_id" ||
                    key.startsWith("receipt_settings") ||
                    key.startsWith("preferred_store_id") ||
                    key.startsWith("store_sales_period") ||
                    key.startsWith("printer_config") ||
                    key.startsWith("inventory_browser_preferences") ||
                    key.startsWith("raw_material_browser_preferences") ||
                    key.startsWith("product_browser_preferences") ||
                    key.startsWith("inventory_adjustment_pin_failures") ||
                    key.startsWith("app_unlock_timestamp") ||
                    key.startsWith("last_active_timestamp") ||
                    key.startsWith("last_seen_heartbeat_sent_at") ||
                    key.startsWith("first_sale_nudge_")
            }
        } catch (e: IOException) {
            // Only IOException is caught and logged; other exceptions propagate to the caller.
            Logger.logError("AppPreferenceManager: clearSessionPreferences failed", e)
        }
    }

    /**
     * Encoding errors are caught here, while save errors are already turned into false by
     * saveBusinessScopedValue.
     */
    override suspend fun savePrinterConfig(config: PrinterConfig): Boolean {
        return try {
            val jsonString = json.encodeToString(PrinterConfig.serializer(), config)
            saveBusinessScopedValue("printer_config", PRINTER_CONFIG, jsonString)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Blank or undecodable text reads as null rather than as a default config.
     */
    override suspend fun readPrinterConfig(): Flow<PrinterConfig?> =
        readBusinessScopedValue("printer_config", PRINTER_CONFIG, "")
            .map { raw ->
                if (raw.isBlank()) {
                    null
                } else {
                    try {
                        json.decodeFromString<PrinterConfig>(raw)
                    } catch (_: Exception) {
                        null
                    }
                }
            }

    /**
     * Wraps the delete, which does not catch on its own, so a failure is logged instead of thrown.
     */
    override suspend fun clearPrinterConfig() {
        try {
            deleteBusinessScopedValue("printer_config", PRINTER_CONFIG)
        } catch (e: Exception) {
            Logger.logError("AppPreferenceManager: clearPrinterConfig failed", e)
        }
    }

    override suspend fun saveCatalogViewMode(mode: String): Boolean =
        saveBusinessScopedValue("catalog_view_mode", CATALOG_VIEW_MODE, mode)

    /**
     * Defaults to "card" when the key for the current scope is absent; a business-scoped read does
     * not fall back to the global key.
     */
    override suspend fun readCatalogViewMode(): Flow<String?> =
        readBusinessScopedValue("catalog_view_mode", CATALOG_VIEW_MODE, "card")

    override suspend fun saveProductListDisplayMode(mode: String): Boolean =
        saveBusinessScopedValue("product_list_display_mode", PRODUCT_LIST_DISPLAY_MODE, mode)

    override suspend fun readProductListDisplayMode(): Flow<String?> =
        readBusinessScopedValue("product_list_display_mode", PRODUCT_LIST_DISPLAY_MODE, "")

    override suspend fun saveCatalogItemType(type: String): Boolean =
        saveBusinessScopedValue("catalog_item_type", CATALOG_ITEM_TYPE, type)

    /**
     * Maps blank to null, so an unset type reads as null rather than "".
     */
    override suspend fun readCatalogItemType(): Flow<String?> =
        readBusinessScopedValue("catalog_item_type", CATALOG_ITEM_TYPE, "")
            .map { type -> type.takeIf { it.isNotBlank() } }

    override suspend fun saveInventoryViewMode(mode: String): Boolean =
        saveBusinessScopedValue("inventory_view_mode", INVENTORY_VIEW_MODE, mode)

    /**
     * Defaults to "table" when nothing is stored for the current scope.
     */
    override suspend fun readInventoryViewMode(): Flow<String?> =
        readBusinessScopedValue("inventory_view_mode", INVENTORY_VIEW_MODE, "table")

    override suspend fun saveScannerConfig(config: String): Boolean =
        saveBusinessScopedValue("scanner_config", SCANNER_CONFIG, config)

    /**
     * Trims whitespace on read; the saved value is stored untrimmed.
     */
    override suspend fun readScannerConfig(): Flow<String> =
        readBusinessScopedValue("scanner_config", SCANNER_CONFIG, "")
            .map { it.trim() }

    override suspend fun saveOrderViewType(viewType: String): Boolean =
        saveBusinessScopedValue("order_view_type", ORDER_VIEW_TYPE, viewType)

    /**
     * Defaults to "GRID" when nothing is stored for the current scope.
     */
    override suspend fun readOrderViewType(): Flow<String?> =
        readBusinessScopedValue("order_view_type", ORDER_VIEW_TYPE, "GRID")

    /**
     * Global key with no scoping and no try, so save errors propagate to the caller.
     */
    override suspend fun saveStoreSalesPeriod(period: String) =
        source.save(STORE_SALES_PERIOD, period)

    override fun readStoreSalesPeriod(): Flow<String?> =
        source.get(STORE_SALES_PERIOD, "")

    /**
     * Stores the JSON text unchecked under one global key, not per business.
     */
    override suspend fun saveInventoryBulkMappings(mappingsJson: String): Boolean =
        try {
            source.save(INVENTORY_BULK_MAPPINGS, mappingsJson)
            true
        } catch (e: Exception) {
            false
        }

    override suspend fun readInventoryBulkMappings(): Flow<String?> =
        source.get(INVENTORY_BULK_MAPPINGS, "")

    /**
     * Browser preference JSON is stored verbatim per business, and this class never decodes it.
     */
    override suspend fun saveInventoryBrowserPreferences(preferencesJson: String): Boolean =
        saveBusinessScopedValue(
            prefix = "inventory_browser_preferences",
            globalKey = INVENTORY_BROWSER_PREFERENCES,
            value = preferencesJson,
        )

    override suspend fun readInventoryBrowserPreferences(): Flow<String?> =
        readBusinessScopedValue(
            prefix = "inventory_browser_preferences",
            globalKey = INVENTORY_BROWSER_PREFERENCES,
            defaultValue = "",
        )

    override suspend fun saveRawMaterialBrowserPreferences(preferencesJson: String): Boolean =
        saveBusinessScopedValue(
            prefix = "raw_material_browser_preferences",
            globalKey = RAW_MATERIAL_BROWSER_PREFERENCES,
            value = preferencesJson,
        )

    override suspend fun readRawMaterialBrowserPreferences(): Flow<String?> =
        readBusinessScopedValue(
            prefix = "raw_material_browser_preferences",
            globalKey = RAW_MATERIAL_BROWSER_PREFERENCES,
            defaultValue = "",
        )

    override suspend fun saveProductBrowserPreferences(preferencesJson: String): Boolean =
        saveBusinessScopedValue(
            prefix = "product_browser_preferences",
            globalKey = PRODUCT_BROWSER_PREFERENCES,
            value = preferencesJson,
        )

    override suspend fun readProductBrowserPreferences(): Flow<String?> =
        readBusinessScopedValue(
            prefix = "product_browser_preferences",
            globalKey = PRODUCT_BROWSER_PREFERENCES,
            defaultValue = "",
        )

    /**
     * Global key, shared by all businesses on the device.
     */
    override suspend fun saveInventoryAdjustmentPinFailures(failuresJson: String): Boolean =
        try {
            source.save(INVENTORY_ADJUSTMENT_PIN_FAILURES, failuresJson)
            true
        } catch (e: Exception) {
            false
        }

    override suspend fun readInventoryAdjustmentPinFailures(): Flow<String?> =
        source.get(INVENTORY_ADJUSTMENT_PIN_FAILURES, "")

    /**
     * Timestamps are kept as caller-formatted strings, and nothing here parses them.
     */
    override suspend fun saveAppUnlockTimestamp(timestamp: String): Boolean =
        saveBusinessScopedValue("app_unlock_timestamp", APP_UNLOCK_TIMESTAMP, timestamp)

    override suspend fun readAppUnlockTimestamp(): Flow<String?> =
        readBusinessScopedValue("app_unlock_timestamp", APP_UNLOCK_TIMESTAMP, "")

    override suspend fun saveLastActiveTimestamp(timestamp: String): Boolean =
        saveBusinessScopedValue("last_active_timestamp", LAST_ACTIVE_TIMESTAMP, timestamp)

    override suspend fun readLastActiveTimestamp(): Flow<String?> =
        readBusinessScopedValue("last_active_timestamp", LAST_ACTIVE_TIMESTAMP, "")

    override suspend fun saveLastSeenHeartbeatSentAt(timestamp: String): Boolean =
        saveBusinessScopedValue("last_seen_heartbeat_sent_at", LAST_SEEN_HEARTBEAT_SENT_AT, timestamp)

    override suspend fun readLastSeenHeartbeatSentAt(): Flow<String?> =
        readBusinessScopedValue("last_seen_heartbeat_sent_at", LAST_SEEN_HEARTBEAT_SENT_AT, "")

    override suspend fun saveReceiptSettings(settings: ReceiptSettings): Boolean {
        return try {
            val jsonString = json.encodeToString(ReceiptSettings.serializer(), settings)
            saveBusinessScopedValue("receipt_settings", RECEIPT_SETTINGS, jsonString)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * A missing or malformed value yields ReceiptSettings(), so callers always receive settings.
     */
    override suspend fun readReceiptSettings(): Flow<ReceiptSettings> =
        readBusinessScopedValue("receipt_settings", RECEIPT_SETTINGS, "")
            .map { raw ->
                raw.takeIf { it.isNotBlank() }
                    ?.let { value ->
                        try {
                            json.decodeFromString<ReceiptSettings>(value)
                        } catch (_: Exception) {
                            null
                        }
                    }
                    ?: ReceiptSettings()
            }


    /**
     * Returns true unless update throws.
     */
    override suspend fun saveAutoUpdatePaused(paused: Boolean): Boolean =
        try {
            source.update(AUTO_UPDATE_PAUSED, paused)
            true
        } catch (e: Exception) {
            false
        }

    override suspend fun readAutoUpdatePaused(): Flow<Boolean> =
        source.get(AUTO_UPDATE_PAUSED, false)

    override suspend fun saveProductQuickLookEnabled(enabled: Boolean): Boolean =
        try {
            source.update(PRODUCT_QUICK_LOOK_ENABLED, enabled)
            true
        } catch (e: Exception) {
            false
        }

    override fun readProductQuickLookEnabled(): Flow<Boolean> =
        source.get(PRODUCT_QUICK_LOOK_ENABLED, false)

    override suspend fun saveTrialNudgeDismissedThreshold(threshold: Int): Boolean =
        try {
            source.update(TRIAL_NUDGE_DISMISSED_THRESHOLD, threshold)
            true
        } catch (e: Exception) {
            false
        }

    /**
     * Emits 0 when the threshold was never saved.
     */
    override fun readTrialNudgeDismissedThreshold(): Flow<Int> =
        source.get(TRIAL_NUDGE_DISMISSED_THRESHOLD, 0)

    override suspend fun saveLastSubExpiryNotifiedThreshold(threshold: Int): Boolean =
        try {
            source.update(LAST_SUB_EXPIRY_NOTIFIED_THRESHOLD, threshold)
            true
        } catch (e: Exception) {
            false
        }

    override fun readLastSubExpiryNotifiedThreshold(): Flow<Int> =
        source.get(LAST_SUB_EXPIRY_NOTIFIED_THRESHOLD, 0)

    override suspend fun saveLastTrialExpiryNotifiedThreshold(threshold: Int): Boolean =
        try {
            source.update(LAST_TRIAL_EXPIRY_NOTIFIED_THRESHOLD, threshold)
            true
        } catch (e: Exception) {
            false
        }

    override fun readLastTrialExpiryNotifiedThreshold(): Flow<Int> =
        source.get(LAST_TRIAL_EXPIRY_NOTIFIED_THRESHOLD, 0)

    override suspend fun saveInventorySetupNudgeDismissed(dismissed: Boolean): Boolean =
        try {
            source.update(INVENTORY_SETUP_NUDGE_DISMISSED, dismissed)
            true
        } catch (e: Exception) {
            false
        }

    override fun readInventorySetupNudgeDismissed(): Flow<Boolean> =
        source.get(INVENTORY_SETUP_NUDGE_DISMISSED, false)

    override suspend fun saveFlowCategorySetupNudgeDismissed(dismissed: Boolean): Boolean =
        try {
            source.update(FLOW_CATEGORY_SETUP_NUDGE_DISMISSED, dismissed)
            true
        } catch (e: Exception) {
            false
        }

    override fun readFlowCategorySetupNudgeDismissed(): Flow<Boolean> =
        source.get(FLOW_CATEGORY_SETUP_NUDGE_DISMISSED, false)

    override suspend fun saveExpenseSetupNudgeDismissed(dismissed: Boolean): Boolean =
        try {
            source.update(EXPENSE_SETUP_NUDGE_DISMISSED, dismissed)
            true
        } catch (e: Exception) {
            false
        }

    override fun readExpenseSetupNudgeDismissed(): Flow<Boolean> =
        source.get(EXPENSE_SETUP_NUDGE_DISMISSED, false)

    /**
     * Makes two separate writes. If the second throws, the timestamp is already stored but the
     * method returns false.
     */
    override suspend fun saveFirstSaleNudgeDismissal(dismissedAtEpochMs: Long, dismissCount: Int): Boolean =
        try {
            source.update(FIRST_SALE_NUDGE_DISMISSED_AT, dismissedAtEpochMs)
            source.update(FIRST_SALE_NUDGE_DISMISS_COUNT, dismissCount)
            true
        } catch (e: Exception) {
            false
        }

    /**
     * Emits 0L when the nudge was never dismissed.
     */
    override fun readFirstSaleNudgeDismissedAt(): Flow<Long> =
        source.get(FIRST_SALE_NUDGE_DISMISSED_AT, 0L)

    override fun readFirstSaleNudgeDismissCount(): Flow<Int> =
        source.get(FIRST_SALE_NUDGE_DISMISS_COUNT, 0)

    /**
     * The date is kept as an opaque string and reads as "" when never set.
     */
    override fun readWhatsNewLastSeenDate(): Flow<String> =
        source.get(WHATS_NEW_LAST_SEEN_DATE, "")

    override suspend fun saveWhatsNewLastSeenDate(date: String): Boolean =
        try {
            source.update(WHATS_NEW_LAST_SEEN_DATE, date)
            true
        } catch (_: Exception) {
            false
        }

    override fun readWhatsNewLastCheckedVersion(): Flow<String> =
        source.get(WHATS_NEW_LAST_CHECKED_VERSION, "")

    override suspend fun saveWhatsNewLastCheckedVersion(version: String): Boolean =
        try {
            source.update(WHATS_NEW_LAST_CHECKED_VERSION, version)
            true
        } catch (_: Exception) {
            false
        }

    override fun readFeatureTipLastShownAt(): Flow<Long> =
        source.get(FEATURE_TIP_LAST_SHOWN_AT, 0L)

    override fun readFeatureTipSeenIds(): Flow<String> =
        source.get(FEATURE_TIP_SEEN_IDS, "")

    /**
     * Writes the timestamp first, then the seen-id string. A failure on the second write leaves
     * the timestamp updated and returns false.
     */
    override suspend fun saveFeatureTipShown(shownAtEpochMs: Long, seenIds: String): Boolean =
        try {
            source.update(FEATURE_TIP_LAST_SHOWN_AT, shownAtEpochMs)
            source.update(FEATURE_TIP_SEEN_IDS, seenIds)
            true
        } catch (_: Exception) {
            false
        }
}
