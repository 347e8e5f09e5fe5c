package com.garmenix.project.domain.utils

import com.garmenix.project.domain.models.supabase.CustomerDomain
import com.garmenix.project.domain.models.supabase.CustomerStatsDomain
import kotlin.time.Duration
import kotlin.time.Duration.Companion.days
import kotlin.time.Instant

/**
 * The statistical rule behind "likely a regular".
 */

private const val MIN_VISITS = 4
private val MAX_AVERAGE_GAP = 14.days
private val MIN_GRACE = 7.days

/** Mean spacing between visits, or null when the dated visits don't allow one. */
fun CustomerStatsDomain.averageGap(): Duration? {
    val first = firstVisitAt ?: return null
    val last = lastVisitAt ?: return null
    if (visits < 2) return null
    // Visits minus one is the number of gaps, and the visits < 2 guard keeps the divisor above
    // zero. First day 0, last day 30 and four visits average 10 days.
    return (last - first) / (visits - 1)
}

/**
 * A customer earns the spot when the history reads like a habit — enough visits, a short enough
 * average gap, and a last visit recent relative to that gap (at least [MIN_GRACE] of grace).
 */
fun looksLikeRegular(stats: CustomerStatsDomain, now: Instant): Boolean {
    if (stats.visits < MIN_VISITS) return false
    val gap = stats.averageGap() ?: return false
    val last = stats.lastVisitAt ?: return false
    // Grace is twice the average gap but never under seven days. A 10-day gap allows 20 days since
    // the last visit, and a 2-day gap allows 7.
    val grace = maxOf(gap * 2, MIN_GRACE)
    return gap <= MAX_AVERAGE_GAP && (now - last) <= grace
}

/**
 * Only customers not yet marked regular and with no recorded regular source can be spotted.
 */
fun CustomerDomain.canBeSpottedAsRegular(): Boolean = !isRegular && regularSource == null

@JvmName("canBeSpottedAsRegularOf")
fun canBeSpottedAsRegular(customer: CustomerDomain): Boolean = customer.canBeSpottedAsRegular()
