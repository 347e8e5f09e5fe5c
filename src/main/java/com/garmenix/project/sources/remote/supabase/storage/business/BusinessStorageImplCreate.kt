/*
 * Inserts a new business after assigning its ids, then reads the stored row back through get and
 * returns it; await logs and throws on any failure, including a failed read-back.
 */
package com.garmenix.project.sources.remote.supabase.storage.business

import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.models.BusinessDto
import io.github.jan.supabase.postgrest.from
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

@OptIn(ExperimentalUuidApi::class)
suspend fun BusinessStorageImpl.create(business: BusinessDto): BusinessDto =
    await(
        operationName = "create business",
        fallbackErrorMessage = "Unable to create business.",
    ) {
        // A non-blank businessId from the caller is kept; only a blank one gets a random UUID.
        val businessId = business.businessId.ifBlank { Uuid.random().toString() }
        // "REG" followed by the first 8 characters of a random UUID, upper-cased
        val inventoryId = "REG" + Uuid.random().toString().take(8).uppercase()
        val businessToSave = business.copy(businessId = businessId, inventoryId = inventoryId)

        supabase.from(table).insert(businessToSave)

        // The read-back returns the row as stored rather than the object that was sent.
        when (val result = get(businessId)) {
            is NetworkResult.Success -> result.data
            is NetworkResult.Error -> throw Exception(result.message)
        }
    }
