/*
 * Recency filter on a business's last-seen time, where each option carries a label, a short tag
 * and a window.
 */
package com.garmenix.project.ui.screens.admin.models

import com.garmenix.project.domain.models.admin.AdminBusinessDomain

/** "When they last opened". */
enum class LastOpenedFilter(val label: String, val short: String, val withinMs: Long?) {
    ANY("Any time", "", null),
    HOUR_1("Last 1 hour", "1h", HOUR_MS),
    HOURS_12("Last 12 hours", "12h", 12 * HOUR_MS),
    HOURS_24("Last 24 hours", "24h", DAY_MS),
    DAYS_7("Last 7 days", "7d", 7 * DAY_MS),
    DAYS_30("Last 30 days", "30d", 30 * DAY_MS),
    ;

    /**
     * ANY has no window and accepts every business, even one never seen. Otherwise a missing
     * lastSeenAtMs fails and the bound is inclusive, so HOUR_1 accepts a business seen exactly
     * 3,600,000 ms ago.
     */
    fun matches(business: AdminBusinessDomain, nowMs: Long): Boolean {
        val window = withinMs ?: return true
        val seen = business.lastSeenAtMs ?: return false
        return nowMs - seen <= window
    }
}
