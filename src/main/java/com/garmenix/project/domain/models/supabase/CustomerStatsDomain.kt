/*
 * Holds a customer's visit count and spending, starting at zero with no visit timestamps set.
 */
package com.garmenix.project.domain.models.supabase

import kotlin.time.Instant

data class CustomerStatsDomain(
    val customerId: String,
    val visits: Int = 0,
    val totalSpent: Double = 0.0,
    val firstVisitAt: Instant? = null,
    val lastVisitAt: Instant? = null,
)
