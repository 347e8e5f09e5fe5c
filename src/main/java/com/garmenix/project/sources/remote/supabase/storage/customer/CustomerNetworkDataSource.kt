/*
 * Declares the remote operations on customers: upsert one customer, or fetch a business's
 * customers, optionally only those changed after an instant.
 */
package com.garmenix.project.sources.remote.supabase.storage.customer

import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.models.CustomerDto
import kotlin.time.Instant

interface CustomerNetworkDataSource {
    suspend fun upsertCustomer(customer: CustomerDto): NetworkResult<Unit>

    suspend fun fetchCustomers(
        businessId: String,
        since: Instant?,
    ): NetworkResult<List<CustomerDto>>
}
