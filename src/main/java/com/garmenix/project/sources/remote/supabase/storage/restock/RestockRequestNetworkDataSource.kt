/*
 * Declares the suspend operations for remote restock requests and their lines. Each operation
 * returns a NetworkResult. Fetch and delete take a business id, while lines are written and read
 * through their own calls, apart from their parent request.
 */
package com.garmenix.project.sources.remote.supabase.storage.restock

import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.models.RestockRequestDto
import com.garmenix.project.sources.remote.supabase.models.RestockRequestLineDto

interface RestockRequestNetworkDataSource {
    suspend fun upsertLines(lines: List<RestockRequestLineDto>): NetworkResult<Boolean>
    /**
     * Reads lines for several requests in one call and returns them as a map from a string key to
     * a list of lines.
     */
    suspend fun fetchLinesBatch(requestIds: List<String>): NetworkResult<Map<String, List<RestockRequestLineDto>>>
    suspend fun create(item: RestockRequestDto): NetworkResult<RestockRequestDto>
    suspend fun update(item: RestockRequestDto): NetworkResult<Boolean>
    suspend fun delete(id: String, businessId: String): NetworkResult<Boolean>
    suspend fun fetch(businessId: String): NetworkResult<List<RestockRequestDto>>
}
