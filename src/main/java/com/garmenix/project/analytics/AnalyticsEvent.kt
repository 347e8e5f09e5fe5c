/*
 * Defines a closed set of analytics events, each a data class whose constructor values become a
 * fixed event name and a Map<String, Any> of properties when it is built. Both are held by the
 * sealed base, so a consumer can read name and properties without knowing the subtype, and a
 * `when` over the sealed type can still be exhaustive. Property values stay as String, Int, Long,
 * Double or Boolean, and lists are joined into strings before they enter the map. Data class
 * equality covers only each subclass's constructor values, and name and properties are derived
 * from those values, so equal arguments give equal events.
 */
package com.garmenix.project.analytics

// ─── Typed event definitions ──────────────────────────────────────────────────
// Every event carries only a string name and property map.
//
// Property rules:
//   - Enums → String key via AnalyticsScreen.key or similar
//   - Lists → joined comma-separated String
//   - Counts / booleans / durations → primitive

sealed class AnalyticsEvent(
    val name: String,
    val properties: Map<String, Any> = emptyMap(),
) {
    // ── Navigation ──────────────────────────────────────────────────────────

    data class ScreenViewed(val screen: AnalyticsScreen) : AnalyticsEvent(
        name = "screen_viewed",
        properties = mapOf("screen" to screen.key)
    )

    // ── Subscription ─────────────────────────────────────────────────────────

    data class TrialStarted(val tier: String) : AnalyticsEvent(
        name = "trial_started",
        properties = mapOf("tier" to tier)
    )

    /**
     * The billingPeriod value is sent under the shorter key "period", so code that reads the map
     * must use that key rather than the field name.
     */
    data class TrialConverted(
        val tier: String,
        val billingPeriod: String,
    ) : AnalyticsEvent(
        name = "trial_converted",
        properties = mapOf("tier" to tier, "period" to billingPeriod)
    )

    /**
     * daysActive and wasTrialChurn go into the map as boxed Int and Boolean, not strings, which
     * follows the primitive rule in the header.
     */
    data class SubscriptionChurned(
        val tier: String,
        val daysActive: Int,
        val wasTrialChurn: Boolean,
    ) : AnalyticsEvent(
        name = "subscription_churned",
        properties = mapOf(
            "tier" to tier,
            "days_active" to daysActive,
            "was_trial_churn" to wasTrialChurn
        )
    )

    // ── Order lifecycle ───────────────────────────────────────────────────────

    data class CheckoutStarted(val itemCount: Int, val tier: String) : AnalyticsEvent(
        name = "checkout_started",
        properties = mapOf("item_count" to itemCount, "price_tier" to tier)
    )

    /**
     * amount is stored as the Double it was given, with no rounding or currency applied here, so
     * 12.5 is sent as 12.5.
     */
    data class PaymentInitiated(val method: String, val amount: Double) : AnalyticsEvent(
        name = "payment_initiated",
        properties = mapOf("method" to method, "amount" to amount)
    )

    /**
     * retried is included only in the completed event, which lets a completion be told apart from
     * a first-attempt success.
     */
    data class PaymentCompleted(
        val method: String,
        val amount: Double,
        val retried: Boolean,
    ) : AnalyticsEvent(
        name = "payment_completed",
        properties = mapOf("method" to method, "amount" to amount, "retried" to retried)
    )

    /**
     * reason is free text passed through unchanged, so its set of values depends entirely on the
     * callers.
     */
    data class PaymentFailed(val method: String, val reason: String) : AnalyticsEvent(
        name = "payment_failed",
        properties = mapOf("method" to method, "reason" to reason)
    )

    /**
     * The destination parameter is written under the key "to", which pairs it with "from", so the
     * map reads from → to even though the field name differs.
     */
    data class OrderStatusChanged(val from: String, val destination: String) : AnalyticsEvent(
        name = "order_status_changed",
        properties = mapOf("from" to from, "to" to destination)
    )

    /**
     * stage records where in the order flow the cancellation happened, alongside the reason.
     */
    data class OrderCancelled(val reason: String, val stage: String) : AnalyticsEvent(
        name = "order_cancelled",
        properties = mapOf("reason" to reason, "stage" to stage)
    )

    /**
     * A single action string covers every receipt interaction, so tell them apart by its value
     * rather than by event name.
     */
    data class ReceiptAction(val action: String) : AnalyticsEvent(
        name = "receipt_action",
        properties = mapOf("action" to action)
    )

    // ── Sync ─────────────────────────────────────────────────────────────────

    data class SyncRun(
        val durationMs: Long,
        val requests: Int,
        val topPath: String,
        val succeeded: Boolean,
    ) : AnalyticsEvent(
        name = "sync_run",
        properties = mapOf(
            "duration_ms" to durationMs,
            "requests" to requests,
            "top_path" to topPath,
            "succeeded" to succeeded
        )
    )

    /**
     * queueDepth is the pending-work count captured when connectivity was lost.
     */
    data class WentOffline(val queueDepth: Int) : AnalyticsEvent(
        name = "went_offline",
        properties = mapOf("queue_depth" to queueDepth)
    )

    /**
     * This event carries the same queue_depth key as WentOffline, so the two can be compared on
     * one property.
     */
    data class SyncFailed(val reason: String, val queueDepth: Int) : AnalyticsEvent(
        name = "sync_failed",
        properties = mapOf("reason" to reason, "queue_depth" to queueDepth)
    )

    // ── Catalog ───────────────────────────────────────────────────────────────

    data class InventoryItemCreated(
        val category: String,
        val isVariant: Boolean,
        val isService: Boolean,
    ) : AnalyticsEvent(
        name = "inventory_item_created",
        properties = mapOf(
            "category" to category,
            "is_variant" to isVariant,
            "is_service" to isService
        )
    )

    /**
     * The list is flattened with joinToString(","), so ["price", "name"] becomes "price,name" and
     * an empty list still produces the key with a zero-length value.
     */
    data class InventoryItemUpdated(val fieldsChanged: List<String>) : AnalyticsEvent(
        name = "inventory_item_updated",
        properties = mapOf("fields_changed" to fieldsChanged.joinToString(","))
    )

    /**
     * Only the category is recorded, never an item identifier.
     */
    data class InventoryItemDeleted(val category: String) : AnalyticsEvent(
        name = "inventory_item_deleted",
        properties = mapOf("category" to category)
    )

    /**
     * The comma-joining is the same as in InventoryItemUpdated, so both events expose
     * fields_changed in one format, and item_count stays an Int.
     */
    data class InventoryBulkEdit(
        val itemCount: Int,
        val fieldsChanged: List<String>,
    ) : AnalyticsEvent(
        name = "inventory_bulk_edit",
        properties = mapOf(
            "item_count" to itemCount,
            "fields_changed" to fieldsChanged.joinToString(",")
        )
    )

    /**
     * In `"to" to to`, the middle `to` is Kotlin's infix pair builder and the last is this class's
     * `to` property, so the key is "to" and the value is the new tier.
     */
    data class PricingTierSwitched(val from: String, val to: String) : AnalyticsEvent(
        name = "pricing_tier_switched",
        properties = mapOf("from" to from, "to" to to)
    )

    /**
     * serviceType is emitted under the key "service", not "service_type".
     */
    data class ServiceAttached(
        val serviceType: String,
        val scope: String,
        val pricingType: String,
    ) : AnalyticsEvent(
        name = "service_attached",
        properties = mapOf(
            "service" to serviceType,
            "scope" to scope,
            "pricing_type" to pricingType
        )
    )

    /**
     * type and scope are passed through as given, with no mapping to fixed values.
     */
    data class DiscountApplied(val type: String, val scope: String) : AnalyticsEvent(
        name = "discount_applied",
        properties = mapOf("type" to type, "scope" to scope)
    )

    /**
     * variantCount is an Int, so a change that creates three variants sends 3, not "3".
     */
    data class VariantCreated(
        val attributeType: String,
        val variantCount: Int,
    ) : AnalyticsEvent(
        name = "variant_created",
        properties = mapOf("attribute_type" to attributeType, "variant_count" to variantCount)
    )

    /**
     * direction and reason are kept as separate strings, so an increase and a decrease with the
     * same reason are still told apart.
     */
    data class StockAdjusted(val direction: String, val reason: String) : AnalyticsEvent(
        name = "stock_adjusted",
        properties = mapOf("direction" to direction, "reason" to reason)
    )

    /**
     * resultCount is the only property, so the search text itself is never recorded.
     */
    data class CatalogSearchUsed(val resultCount: Int) : AnalyticsEvent(
        name = "catalog_search_used",
        properties = mapOf("result_count" to resultCount)
    )

    /**
     * filterType is the one string property.
     */
    data class CatalogFiltered(val filterType: String) : AnalyticsEvent(
        name = "catalog_filtered",
        properties = mapOf("filter_type" to filterType)
    )

    // ── Orders list ──────────────────────────────────────────────────────────

    data class OrderDateFilterUsed(val range: String) : AnalyticsEvent(
        name = "order_date_filter_used",
        properties = mapOf("range" to range)
    )

    /**
     * source tells which entry point opened the order.
     */
    data class OrderViewed(val source: String) : AnalyticsEvent(
        name = "order_viewed",
        properties = mapOf("source" to source)
    )

    // ── Context tips ─────────────────────────────────────────────────────────

    data class TipsShown(val screen: String, val stepCount: Int) : AnalyticsEvent(
        name = "tips_shown",
        properties = mapOf("screen" to screen, "step_count" to stepCount)
    )

    /**
     * Unlike TipsShown, this event carries no step count, only the screen string.
     */
    data class TipsCompleted(val screen: String) : AnalyticsEvent(
        name = "tips_completed",
        properties = mapOf("screen" to screen)
    )

    /**
     * step is an Int recorded alongside the screen, marking the tip sequence position at which the
     * user skipped.
     */
    data class TipsSkipped(val screen: String, val step: Int) : AnalyticsEvent(
        name = "tips_skipped",
        properties = mapOf("screen" to screen, "step" to step)
    )
}
