package com.garmenix.project.domain.preference

/**
 * Names identifying session-scoped DataStore keys.
 *
 * A key matches when it equals a name or starts with the name followed by `_`
 * (composite keys such as `business_id_<userId>`, `cached_business_context_<bizId>`).
 */
private val sessionPreferenceNames = listOf(
    "business_id",
    "inventory_id",
    "owner_id",
    "user_id",
    "cached_business_context",
    "active_operator_id",
    "active_customer_id",
    "customer_id",
    "app_unlock_timestamp",
    "last_active_timestamp",
    "last_seen_heartbeat_sent_at",
    "trial_nudge_dismissed_threshold",
    "last_sub_expiry_notified_threshold",
    "last_trial_expiry_notified_threshold"
)

/**
 * The "_" separator is required. "business_id" and "business_id_42" match, but "business_identity"
 * does not.
 */
fun isSessionPreference(name: String): Boolean =
    sessionPreferenceNames.any { name == it || name.startsWith("${it}_") }
