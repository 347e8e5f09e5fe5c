package com.garmenix.project.domain.repositories.supabase

import com.garmenix.project.domain.models.supabase.CustomerDomain
import com.garmenix.project.domain.utils.DataResult
import kotlin.time.Instant

/** Remote (Supabase) access to customers. */
interface CustomerRepository {
    /** Push a customer. */
    suspend fun pushCustomer(customer: CustomerDomain): DataResult<Unit>

    /** Fetch customers for a business changed since [since]. */
    suspend fun fetchCustomers(
        businessId: String,
        since: Instant,
    ): DataResult<List<CustomerDomain>>
}
