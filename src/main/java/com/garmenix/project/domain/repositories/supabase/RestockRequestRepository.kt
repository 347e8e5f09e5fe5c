/*
 * Declares the remote contract for a business's restock requests. The request records are created,
 * updated, deleted and fetched through one set of calls, while their line items are synced and
 * read through separate ones.
 */
package com.garmenix.project.domain.repositories.supabase

import com.garmenix.project.domain.models.RestockLineItem
import com.garmenix.project.domain.models.RestockRequestDomain
import com.garmenix.project.domain.utils.DataResult

interface RestockRequestRepository {
    suspend fun createRestockRequest(request: RestockRequestDomain): DataResult<RestockRequestDomain>
    suspend fun updateRestockRequest(request: RestockRequestDomain): DataResult<Boolean>
    suspend fun deleteRestockRequest(id: String, businessId: String): DataResult<Boolean>
    suspend fun fetchRestockRequests(businessId: String): DataResult<List<RestockRequestDomain>>
    suspend fun syncRestockRequestLines(request: RestockRequestDomain): DataResult<Boolean>
    /**
     * Takes many request ids in one call and returns line items grouped in a map.
     */
    suspend fun fetchRestockRequestLinesBatch(requestIds: List<String>): DataResult<Map<String, List<RestockLineItem>>>
}
