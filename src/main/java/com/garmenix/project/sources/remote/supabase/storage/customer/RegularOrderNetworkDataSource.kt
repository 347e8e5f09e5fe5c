/*
 * Declares the remote calls for regular orders: saving one order, and fetching a business's orders
 * with an optional since instant.
 */
package com.garmenix.project.sources.remote.supabase.storage.customer

import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.models.RegularOrderDto
import kotlin.time.Instant

interface RegularOrderNetworkDataSource {
    suspend fun upsert(order: RegularOrderDto): NetworkResult<Unit>
    suspend fun fetch(businessId: String, since: Instant?): NetworkResult<List<RegularOrderDto>>
}
