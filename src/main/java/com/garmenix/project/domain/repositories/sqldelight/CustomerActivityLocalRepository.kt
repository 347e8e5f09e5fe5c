package com.garmenix.project.domain.repositories.sqldelight

import com.garmenix.project.domain.models.supabase.CustomerStatsDomain
import com.garmenix.project.domain.models.supabase.CustomerTopItemDomain
import com.garmenix.project.domain.models.supabase.OrderDomain
import kotlinx.coroutines.flow.Flow

/** Local-DB reads backing the customer detail screen. All reactive, read-only. */
interface CustomerActivityLocalRepository {
    /** Per-customer aggregate stats for [businessId]'s customers — see [CustomerStatsDomain]. */
    fun observeStats(businessId: String): Flow<List<CustomerStatsDomain>>

    /** [customerId]'s most recent orders, up to [limit]. */
    fun observeRecentOrders(customerId: String, limit: Int): Flow<List<OrderDomain>>

    /** [customerId]'s top items, up to [limit] — see [CustomerTopItemDomain]. */
    fun observeTopItems(customerId: String, limit: Int): Flow<List<CustomerTopItemDomain>>
}
