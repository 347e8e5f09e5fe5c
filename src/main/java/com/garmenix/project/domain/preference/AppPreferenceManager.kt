package com.garmenix.project.domain.preference

import com.garmenix.project.domain.models.PrinterConfig
import com.garmenix.project.domain.models.ReceiptSettings
import com.garmenix.project.domain.models.ThemeMode
import kotlinx.coroutines.flow.Flow

/**
 * Writes are suspend calls and most report success as a Boolean. Reads hand back a Flow rather
 * than a value, so a one-shot lookup must take the first emission, for example with first().
 */
interface AppPreferenceManager {

    /** Emits on every theme-mode change; backs the Appearance & View section. */
    val themeMode: Flow<ThemeMode>

    /**
     * Unlike the save methods, this returns Unit, so a failed write cannot be detected from the
     * result.
     */
    suspend fun setThemeMode(mode: ThemeMode)

    /**
     * Only the id is written here. The business name, slug and logo snapshot is written through
     * saveCachedBusinessContext, so saving a new id alone can leave that snapshot describing a
     * different business.
     */
    suspend fun saveBusinessId(businessId: String): Boolean

    /**
     * Persists the business-bound context snapshot bundle (business name and
     * optional slug + logo URL) as a single write so the keys can never
     * land out of sync. Mirrors `saveBusinessId` as the canonical write path
     * for the cross-process cache (widget, notification).
     * Returns `true` on success.
     */
    suspend fun saveCachedBusinessContext(context: CachedBusinessContext): Boolean

    /**
     * Single atomic read of the `cached_business_*` keys, emitted as one
     * [CachedBusinessContext] instance per underlying DataStore tick. Consumers
     * (widget, future cross-process surfaces) should prefer this over reading
     * `cached_business_name` alone so the optional snapshot fields stay
     * consistent with the primary name within each emission.
     */
    suspend fun readCachedBusinessContext(): Flow<CachedBusinessContext>

    /**
     * Clears all `cached_business_*` slots in a single atomic edit so the
     * cross-process snapshot never lands in a half-cleared state, and the
     * widget stops emitting the prior business name once the user becomes
     * unauthenticated.
     */
    suspend fun deleteCachedBusinessContext()

    /**
     * The result follows the same Boolean contract as saveBusinessId. The inventory id is one of
     * the keys clearSessionPreferences lists.
     */
    suspend fun saveInventoryId(inventoryId: String): Boolean

    suspend fun saveOwnerId(ownerId: String): Boolean

    /**
     * The auth user id, the last-known auth user id and the active operator id each have their own
     * save, read and delete methods. Updating one of them does not go through the others' setters.
     */
    suspend fun saveUserId(userId: String): Boolean

    /**
     * Persists the most recent non-null Supabase user id resolved from the auth
     * flow. Survives session teardown so downstream consumers (e.g. notification
     * filtering) can fall back to the prior viewer identity even after the
     * authenticator deletes `auth_owner_id` / `auth_user_id`.
     */
    suspend fun saveLastKnownAuthUserId(userId: String): Boolean

    /**
     * Persists the operator's stable id referenced by the active PIN-login
     * session. Stable identifier separate from the member's auth `user_id`
     * so it remains accurate even when staff are switched mid-session.
     */
    suspend fun saveActiveOperatorId(userId: String): Boolean

    /**
     * Persists the id of the customer currently bound to the POS draft.
     * Cross-process readers consume this to resolve the foreground POS customer.
     */
    suspend fun saveActiveCustomerId(customerId: String): Boolean

    /**
     * The call suspends only to obtain the flow, and values arrive on collection. A null emission
     * means no id is stored, so callers must not treat it as an empty id.
     */
    suspend fun readBusinessId(): Flow<String?>

    suspend fun readInventoryId(): Flow<String?>

    suspend fun readOwnerId(): Flow<String?>

    suspend fun readUserId(): Flow<String?>

    /**
     * The last-known id outlives session teardown, so it is the fallback when readUserId emits
     * null after sign-out.
     */
    suspend fun readLastKnownAuthUserId(): Flow<String?>

    suspend fun readActiveOperatorId(): Flow<String?>

    suspend fun readActiveCustomerId(): Flow<String?>

    /**
     * Each delete here removes one key. Calling several in a row means several writes, so a
     * collector can see some keys gone while others are still set. Use clearSessionPreferences
     * when the session keys must disappear together.
     */
    suspend fun deleteBusinessId()

    suspend fun deleteInventoryId()

    suspend fun deleteOwnerId()

    suspend fun deleteUserId()

    /**
     * The clearSessionPreferences key list leaves out the last-known auth user id, so it outlives
     * a session teardown. Removing it takes this separate call.
     */
    suspend fun deleteLastKnownAuthUserId()

    /**
     * The active operator id is not among the keys clearSessionPreferences names, so ending a
     * PIN-login session needs this call on its own.
     */
    suspend fun deleteActiveOperatorId()

    /**
     * The bound customer id is also outside the clearSessionPreferences list. A stale id stays
     * readable through readActiveCustomerId until this runs.
     */
    suspend fun deleteActiveCustomerId()

    /**
     * Clears session-scoped preferences (auth_user_id, auth_owner_id,
     * business_id, inventory_id) as a single atomic batch.
     */
    suspend fun clearSessionPreferences()

    /**
     * Persists the receipt printer configuration as a single JSON write so
     * `connectionType` and `address` can never land out of sync. Returns
     * `true` on success.
     */
    suspend fun savePrinterConfig(config: PrinterConfig): Boolean

    /**
     * Single atomic read of the persisted printer config. Emits
     * [PrinterConfig.None] for first-run, mid-wipe, or corrupt-JSON paths so
     * consumers can branch on `connectionType` without an optional unwrap.
     */
    suspend fun readPrinterConfig(): Flow<PrinterConfig?>

    /**
     * Clears the persisted printer config.
     */
    suspend fun clearPrinterConfig()

    /**
     * Persists the catalog view mode ("grid" | "list").
     * Returns true on success.
     */
    suspend fun saveCatalogViewMode(mode: String): Boolean

    /**
     * Emits the current catalog view mode. Emits `"grid"` (default) when
     * no value has been written yet.
     */
    suspend fun readCatalogViewMode(): Flow<String?>

    /**
     * Persists the product list display mode ("rounded" | "grid").
     * Returns true on success.
     */
    suspend fun saveProductListDisplayMode(mode: String): Boolean

    /**
     * Emits the current product list display mode. Emits `""` when no value
     * has been written yet — callers must substitute the role-aware default.
     */
    suspend fun readProductListDisplayMode(): Flow<String?>

    /**
     * Persists the catalog item-type filter ("all" | "product" | "raw_material").
     */
    suspend fun saveCatalogItemType(type: String): Boolean

    /** Emits the current catalog item-type filter. Defaults to "all". */
    suspend fun readCatalogItemType(): Flow<String?>

    /**
     * Persists the inventory screen view mode ("grid" | "list").
     * Returns `true` on success.
     */
    suspend fun saveInventoryViewMode(mode: String): Boolean

    /**
     * Emits the current inventory view mode. Emits `"grid"` (default) when
     * no value has been written yet.
     */
    suspend fun readInventoryViewMode(): Flow<String?>

    /**
     * Persists the default barcode-scanner transform as a serialized JSON
     * payload. Callers are responsible for encoding the underlying scanner
     * config before calling this.
     */
    suspend fun saveScannerConfig(config: String): Boolean

    /**
     * Emits the persisted scanner-config JSON payload, or null when the user
     * hasn't configured one yet (or the prefs file was wiped). Deserialization
     * is the consumer's responsibility.
     */
    suspend fun readScannerConfig(): Flow<String?>

    /**
     * Persists the active orders-screen view type as a [OrderViewType] name
     * ("PIPELINE" or "KANBAN").
     */
    suspend fun saveOrderViewType(viewType: String): Boolean

    /**
     * Emits the current orders view type, or null when the user has never
     * set one (callers fall back to [OrderViewType.PIPELINE]).
     */
    suspend fun readOrderViewType(): Flow<String?>

    /**
     * Persists the user's most-recent store sales period selection. Stores the
     * `StorePeriod` enum name (`TODAY`, `YESTERDAY`, `WEEK`, `MONTH`); the ViewModel parses the string on read.
     */
    suspend fun saveStoreSalesPeriod(period: String)

    /**
     * Emits the persisted store sales period. null first-launch — callers fall back to StorePeriod.TODAY.
     */
    fun readStoreSalesPeriod(): Flow<String?>

    /**
     * Persists the bulk inventory mapping map as a serialized JSON object
     * (`{"productId": "deviceAccountId" | null, …}`). Returns `true` on success.
     */
    suspend fun saveInventoryBulkMappings(mappingsJson: String): Boolean

    /**
     * Emits the persisted bulk-mapping JSON payload, or null when the user
     * hasn't saved any mapping yet (or the prefs file was wiped). Consumers
     * parse the JSON; an empty `{}` means "saved but no rows mapped".
     */
    suspend fun readInventoryBulkMappings(): Flow<String?>

    /**
     * Persists the inventory browser preferences (sort order, filter,
     * search query) as a single JSON payload. Returns `true` on success.
     */
    suspend fun saveInventoryBrowserPreferences(preferencesJson: String): Boolean

    /**
     * Emits the persisted inventory browser preferences JSON, or null when
     * the screen has never been visited. Consumers fall back to defaults
     * in that case.
     */
    suspend fun readInventoryBrowserPreferences(): Flow<String?>

    /** Persists the raw-material inventory browser preferences JSON. */
    suspend fun saveRawMaterialBrowserPreferences(preferencesJson: String): Boolean

    /** Emits persisted raw-material inventory browser preferences, if any. */
    suspend fun readRawMaterialBrowserPreferences(): Flow<String?>

    /** Persists product inventory browser preferences JSON. */
    suspend fun saveProductBrowserPreferences(preferencesJson: String): Boolean

    /** Emits persisted product inventory browser preferences, if any. */
    suspend fun readProductBrowserPreferences(): Flow<String?>

    /**
     * Persists the inventory adjustment-PIN failure map as a JSON object
     * (`memberId -> failedAttemptCount`). Returns `true` on success.
     */
    suspend fun saveInventoryAdjustmentPinFailures(failuresJson: String): Boolean

    /**
     * Emits the persisted failed-adjustment-PIN map JSON payload, or null when
     * no failed attempt has been recorded. Consumers parse the JSON and
     * enforce the lockout. An empty `{}` means no member-level failures.
     */
    suspend fun readInventoryAdjustmentPinFailures(): Flow<String?>

    /**
     * Persists the epoch-millis of the last successful owner-credential unlock.
     * Stored as a string to mirror the other timestamp keys (e.g.
     * [saveLastActiveTimestamp]). Consumers parse to Long; null/"0" means no
     * successful unlock has been recorded. Returns `true` on success.
     */
    suspend fun saveAppUnlockTimestamp(timestamp: String): Boolean

    /**
     * Emits the persisted epoch-millis (as a String) of the last successful
     * owner-credential unlock, or null when none has been recorded.
     */
    suspend fun readAppUnlockTimestamp(): Flow<String?>

    /**
     * Saves the last time the user was active in the app (epoch millis).
     */
    suspend fun saveLastActiveTimestamp(timestamp: String): Boolean

    /**
     * Reads the last active timestamp. Returns epoch millis as a String,
     * or null if never written.
     */
    suspend fun readLastActiveTimestamp(): Flow<String?>

    /**
     * Persists the epoch-millis timestamp of the last successful
     * `op_business.last_seen_at` heartbeat write. Returns `true` on success.
     */
    suspend fun saveLastSeenHeartbeatSentAt(timestamp: String): Boolean

    /**
     * Emits the persisted epoch-millis (as a String) of the most-recent
     * successful `op_business.last_seen_at` heartbeat write, or null when
     * none has been recorded yet.
     */
    suspend fun readLastSeenHeartbeatSentAt(): Flow<String?>

    /**
     * Persists the receipt configuration (printer, format, content settings).
     * Returns true on success.
     */
    suspend fun saveReceiptSettings(settings: ReceiptSettings): Boolean

    /**
     * Emits the current receipt settings, or default settings when no value
     * has been written yet (first run).
     */
    suspend fun readReceiptSettings(): Flow<ReceiptSettings>

    /**
     * Persists the auto-update pause flag. When true, the app must
     * not silently upgrade; manual check only. Returns `true` on success.
     */
    suspend fun saveAutoUpdatePaused(paused: Boolean): Boolean

    /**
     * Emits the current auto-update pause flag. Emits `false`
     * (default — auto-updates enabled) when no value has been written yet.
     */
    suspend fun readAutoUpdatePaused(): Flow<Boolean>

    /**
     * Toggles the POS product quick-look affordance on product / RM lines.
     * Returns `true` on success.
     */
    suspend fun saveProductQuickLookEnabled(enabled: Boolean): Boolean

    /**
     * Emits whether the POS product quick-look affordance is enabled.
     */
    fun readProductQuickLookEnabled(): Flow<Boolean>

    /**
     * Persists the highest `daysRemaining` milestone threshold the trial-expiry
     * nudge banner has been shown at for this account. Returns `true` on
     * success.
     */
    suspend fun saveTrialNudgeDismissedThreshold(threshold: Int): Boolean

    /**
     * Emits the persisted trial-nudge dismissal threshold, or `null` when the
     * nudge has never been dismissed.
     */
    fun readTrialNudgeDismissedThreshold(): Flow<Int?>

    /**
     * Persists the highest subscription-stage `daysRemaining` threshold
     * for which an in-app expiry warning has been shown. Returns `true`
     * on success.
     */
    suspend fun saveLastSubExpiryNotifiedThreshold(threshold: Int): Boolean

    /**
     * Emits the persisted subscription-expiry nudge marker, or `null`
     * when no threshold has been recorded yet.
     */
    fun readLastSubExpiryNotifiedThreshold(): Flow<Int?>

    /**
     * Persists the highest trial-stage `daysRemaining` threshold the
     * banner has fired for during the current free-trial pass. Returns
     * `true` on success.
     */
    suspend fun saveLastTrialExpiryNotifiedThreshold(threshold: Int): Boolean

    /**
     * Emits the persisted trial-stage nudge marker, or `null` when no
     * trial threshold has been recorded yet for this pass.
     */
    fun readLastTrialExpiryNotifiedThreshold(): Flow<Int?>

    /**
     * Persists the per-device dismissal flag for the Settings →
     * Business Profile inventory-setup nudge. Returns `true` on success.
     */
    suspend fun saveInventorySetupNudgeDismissed(dismissed: Boolean): Boolean

    /**
     * Emits whether the user has permanently dismissed the inventory-setup
     * nudge on this device. Emits `false` when no value has been written yet
     * (nudge visible by default).
     */
    fun readInventorySetupNudgeDismissed(): Flow<Boolean>

    /**
     * Persists the per-device dismissal flag for the Settings →
     * Business Profile flow-category setup nudge. Returns `true` on success.
     */
    suspend fun saveFlowCategorySetupNudgeDismissed(dismissed: Boolean): Boolean

    /**
     * Emits whether the user has permanently dismissed the flow-category
     * setup nudge on this device.
     */
    fun readFlowCategorySetupNudgeDismissed(): Flow<Boolean>

    /** Persists the per-device dismissal flag for the expense-categories nudge. */
    suspend fun saveExpenseSetupNudgeDismissed(dismissed: Boolean): Boolean

    /**
     * Emits whether the user has permanently dismissed the expense-categories
     * nudge on this device.
     */
    fun readExpenseSetupNudgeDismissed(): Flow<Boolean>

    /**
     * Persists the first-sale nudge snooze state (`dismissedAtEpochMs`,
     * `dismissCount`) as one atomic write so a reader can never observe
     * half of the pair. Pass `dismissedAtEpochMs = 0L` AND
     * `dismissCount = 0` to clear.
     */
    suspend fun saveFirstSaleNudgeDismissal(dismissedAtEpochMs: Long, dismissCount: Int): Boolean

    /**
     * Emits the persisted snooze wall-clock timestamp of the
     * first-sale nudge, or `0` when the user has never dismissed.
     */
    fun readFirstSaleNudgeDismissedAt(): Flow<Long>

    /**
     * Emits the persisted dismiss count of the first-sale nudge, or
     * `0` when the user has never dismissed.
     */
    fun readFirstSaleNudgeDismissCount(): Flow<Int>

    /**
     * Emits the persisted owner-seen marker for `op_whats_new_entries`, or an empty string when no marker exists.
     */
    fun readWhatsNewLastSeenDate(): Flow<String>

    /**
     * Persists the owner-seen marker for `op_whats_new_entries`; pass an empty string to
     * clear it.
     */
    suspend fun saveWhatsNewLastSeenDate(date: String): Boolean

    /**
     * Emits the store `app_version` known to have checked the What's-New
     * table for this account, separate from seen-entry acknowledgement.
     */
    fun readWhatsNewLastCheckedVersion(): Flow<String>

    /**
     * Persists the checked store `app_version`.
     */
    suspend fun saveWhatsNewLastCheckedVersion(version: String): Boolean

    /** Epoch-ms of the last global feature tip shown, or 0 if never. */
    fun readFeatureTipLastShownAt(): Flow<Long>

    /** Comma-separated tip ids already shown. */
    fun readFeatureTipSeenIds(): Flow<String>

    /** Atomically persists both the recency timestamp and the updated seen-id list. */
    suspend fun saveFeatureTipShown(shownAtEpochMs: Long, seenIds: String): Boolean
}
