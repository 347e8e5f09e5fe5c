/*
 * Maps a customer's order-stats and top-items query rows into domain models, narrowing Long counts
 * to Int.
 */
package com.garmenix.project.data.mapper

import com.garmenix.project.database.GetCustomerOrderStats
import com.garmenix.project.database.GetTopItemsForCustomer
import com.garmenix.project.domain.models.supabase.CustomerStatsDomain
import com.garmenix.project.domain.models.supabase.CustomerTopItemDomain
import kotlin.time.Instant

/**
 * A null spent becomes 0.0. A visit timestamp that is null or fails to parse becomes null instead
 * of throwing.
 */
fun GetCustomerOrderStats.toDomain(): CustomerStatsDomain =
    CustomerStatsDomain(
        customerId = customerId,
        visits = visits.toInt(),
        totalSpent = spent ?: 0.0,
        firstVisitAt = firstVisitAt?.let { runCatching { Instant.parse(it) }.getOrNull() },
        lastVisitAt = lastVisitAt?.let { runCatching { Instant.parse(it) }.getOrNull() },
    )

/**
 * A null quantity counts as 0.
 */
fun GetTopItemsForCustomer.toDomain(): CustomerTopItemDomain =
    CustomerTopItemDomain(productId, name, orderCount.toInt(), (quantity ?: 0L).toInt())
