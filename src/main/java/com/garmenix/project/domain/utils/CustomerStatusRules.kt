package com.garmenix.project.domain.utils

import com.garmenix.project.domain.models.supabase.CustomerDomain
import com.garmenix.project.domain.models.supabase.CustomerStatsDomain
import com.garmenix.project.domain.models.supabase.CustomerStatus
import com.garmenix.project.domain.models.supabase.CustomerSummaryDomain
import kotlin.time.Duration.Companion.days
import kotlin.time.Instant

private val NEW_CUSTOMER_WINDOW = 30.days
private val LAPSED_AFTER = 60.days
private const val NEW_CUSTOMER_MAX_VISITS = 2

/**
 * The status chip a customer carries today. Regular wins over everything, then lapsed (no visit
 * for over 60 days), then new: first seen within the last 30 days, at most a couple of visits.
 */
fun customerStatus(customer: CustomerDomain, stats: CustomerStatsDomain, now: Instant): CustomerStatus {
    // Without visit history, first seen falls back to record creation; with neither, only the
    // visit count decides NEW.
    val reference = stats.firstVisitAt ?: customer.createdAt
    val lastVisit = stats.lastVisitAt
    return when {
        customer.isRegular -> CustomerStatus.REGULAR
        // Checked before NEW, so a one-visit customer last seen 61 days ago is lapsed, not new.
        lastVisit != null && now - lastVisit > LAPSED_AFTER -> CustomerStatus.LAPSED
        stats.visits <= NEW_CUSTOMER_MAX_VISITS &&
            (reference == null || now - reference <= NEW_CUSTOMER_WINDOW) -> CustomerStatus.NEW
        else -> CustomerStatus.NONE
    }
}

/**
 * Projects the book into ranked summaries — the full list, ordered by revenue, then by name.
 * Customers without stats get empty ones.
 */
fun summarizeCustomers(
    customers: List<CustomerDomain>,
    stats: List<CustomerStatsDomain>,
    now: Instant,
): List<CustomerSummaryDomain> {
    // A repeated customerId in stats keeps the last entry.
    val statsById = stats.associateBy { it.customerId }
    return customers
        .map { customer -> customer to (statsById[customer.customerId] ?: CustomerStatsDomain(customer.customerId)) }
        .sortedWith(
            compareByDescending<Pair<CustomerDomain, CustomerStatsDomain>> { it.second.totalSpent }
                .thenBy { it.first.fullName.lowercase() },
        )
        .let { ranked ->
            var rank = 0 // only customers who have spent hold a rank; empty rows carry null
            // Spenders sort first, so they get ranks 1, 2, 3… in order; equal spends still take
            // distinct ranks, ordered by lowercase name. Non-spenders get null.
            ranked.map { (customer, customerStats) ->
                CustomerSummaryDomain(
                    customer = customer,
                    stats = customerStats,
                    rank = rank.takeIf { customerStats.totalSpent > 0 }?.plus(1)?.also { rank = it },
                    status = customerStatus(customer, customerStats, now),
                )
            }
        }
}
