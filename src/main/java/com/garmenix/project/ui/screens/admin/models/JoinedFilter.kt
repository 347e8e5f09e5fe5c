package com.garmenix.project.ui.screens.admin.models

import com.garmenix.project.domain.models.admin.AdminBusinessDomain

/** "When the owner joined" — relative to business creation time. */
enum class JoinedFilter(val label: String, val short: String) {
    TODAY("Today", "today"),
    DAYS_7("Last 7 days", "7d"),
    DAYS_30("Last 30 days", "30d"),
    OLDER("More than 30 days ago", "30d+"),
    ;

    /**
     * A business with no creation time matches no option.
     */
    fun matches(business: AdminBusinessDomain, nowMs: Long): Boolean {
        val created = business.createdAtMs ?: return false
        val age = nowMs - created
        return when (this) {
            // For example, 21:00 UTC plus 3 hours reaches midnight, so it falls on the next day
            // index.
            TODAY -> eatDay(created) == eatDay(nowMs)
            DAYS_7 -> age < 7 * DAY_MS
            DAYS_30 -> age < 30 * DAY_MS
            OLDER -> age >= 30 * DAY_MS
        }
    }

    // East Africa day index (UTC+3) for both inputs, so "today" rolls over at EAT midnight.
    private fun eatDay(ms: Long): Long = (ms + 3 * HOUR_MS) / DAY_MS
}
