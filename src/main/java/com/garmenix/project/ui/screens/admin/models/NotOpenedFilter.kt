package com.garmenix.project.ui.screens.admin.models

import com.garmenix.project.domain.models.admin.AdminBusinessDomain

/**
 * Filter on how long ago a business was last seen. [ANY] matches every
 * business, and [NEVER] matches only businesses without a
 * [AdminBusinessDomain.lastSeenAtMs] value. Every other option matches
 * businesses that were never seen, or were last seen more than [forMs]
 * before `nowMs`.
 */
enum class NotOpenedFilter(val label: String, val short: String, val forMs: Long?) {
    ANY("Any", "", null),
    DAY_1("1 day or more", "1d+", DAY_ONE_MS),
    DAYS_3("3 days or more", "3d+", THREE_DAYS_MS),
    DAYS_7("7 days or more", "7d+", SEVEN_DAYS_MS),
    DAYS_14("14 days or more", "14d+", FOURTEEN_DAYS_MS),
    DAYS_30("30 days or more", "30d+", THIRTY_DAYS_MS),
    NEVER("Never / no data", "never", null);

    /**
     * Only ANY and NEVER have a null forMs, so the else branch's forMs!! holds; a new null entry
     * needs its own branch. The comparison is strict, so exactly forMs elapsed doesn't match.
     */
    fun matches(business: AdminBusinessDomain, nowMs: Long): Boolean = when (this) {
        ANY -> true
        NEVER -> business.lastSeenAtMs == null
        else -> business.lastSeenAtMs == null ||
                nowMs - business.lastSeenAtMs > forMs!!
    }

}

/**
 * The L keeps multiples in Long: 30 days is 2,592,000,000 ms, past Int's maximum.
 */
private const val DAY_ONE_MS = 24 * 60 * 60 * 1000L
private const val THREE_DAYS_MS = 3 * DAY_ONE_MS
private const val SEVEN_DAYS_MS = 7 * DAY_ONE_MS
private const val FOURTEEN_DAYS_MS = 14 * DAY_ONE_MS
private const val THIRTY_DAYS_MS = 30 * DAY_ONE_MS
