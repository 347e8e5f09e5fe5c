/*
 * Creates or updates a business's product and returns the stored row. A blank id gets a random
 * UUID, given image bytes are uploaded so the row carries the returned URL, the row is upserted,
 * then read back through getProductById, where an error result becomes a thrown Exception.
 */
package com.garmenix.project.sources.remote.supabase.storage.product

import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.models.inventory.ProductDto
import io.github.jan.supabase.postgrest.from
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

@OptIn(ExperimentalUuidApi::class)
internal suspend fun ProductItemNetworkDataSourceImpl.createProductBlock(
    item: ProductDto,
    imageByte: ByteArray?,
    businessId: String
): ProductDto {
    // Ensure ID is generated upfront
    val productId = item.id.ifBlank { Uuid.random().toString() }

    // Upload image if provided
    val imageUrl = if (imageByte != null) {
        // The upload is keyed by productId, which is why the id is settled before this step.
        uploadImage(productId, businessId, imageByte)
    } else {
        item.image
    }

    // Run upsert on the default dispatcher
    val updatedItem = item.copy(businessId = businessId, id = productId, image = imageUrl)

    withContext(Dispatchers.Default) {
        supabase.from(table).upsert(
            listOf(updatedItem)
        ) {
            onConflict = "id"
            // Ignoring duplicates keeps an existing row with the same id unchanged instead of
            // overwriting it.
            ignoreDuplicates = true
        }
    }

    // Fetch the created/updated item using the Result wrapper with the provided businessId
    val result = getProductById(businessId, productId)

    return when (result) {
        is NetworkResult.Success<ProductDto> -> result.data
        is NetworkResult.Error -> throw Exception(result.message)
    }
}
