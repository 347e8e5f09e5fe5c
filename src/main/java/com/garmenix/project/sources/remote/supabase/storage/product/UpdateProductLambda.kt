package com.garmenix.project.sources.remote.supabase.storage.product

import com.garmenix.project.Logger
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.sources.remote.supabase.models.inventory.ProductDto
import io.github.jan.supabase.postgrest.from

/**
 * Updates a product row. When image bytes are given, the image is uploaded first and the
 * returned URL is stored on the row; the stored image is then checked against the expected one.
 */
private class UpdateProductLambda (private val imageByte: ByteArray?, private val owner: ProductItemNetworkDataSourceImpl, private val item: ProductDto) {
    suspend operator fun invoke() : ProductDto {
        return imageByte?.let {
            // The image is uploaded before the row is written, so the row stores the URL that the
            // upload returned; if the upload throws, the row is left unchanged.
            val imageUrl = owner.uploadImage(productId = item.id, businessId = item.businessId, imageBytes = imageByte)
            val discreteUpdate =  item.copy(
                image = imageUrl,
                updatedAt = OraClock.now(),
            )
            val updated = updateRow(discreteUpdate).also {
                Logger.log("products row updated [product=${item.id}, image=${it.image}]", tag = "ProductImage")
            }
            val expectedImageUrl = discreteUpdate.image
            val actualImageUrl = updated.image
            // This throws IllegalStateException when the row returned by the update carries a
            // different image than the one just sent.
            check(actualImageUrl == expectedImageUrl) {
                "Product image update did not persist for id=${item.id} businessId=${item.businessId}: " +
                    "expectedImage=$expectedImageUrl actualImage=$actualImageUrl"
            }
            updated
        } ?: run {
            // Without image bytes, the item's current image value is written back unchanged and
            // only updatedAt is refreshed.
            val safeUpdate = item.copy(
                updatedAt = OraClock.now(),
            )
            updateRow(safeUpdate)
        }
    }

    /** Updates the row matching the item's id and business id.
     *  `.select()` makes the response return the updated row, which is decoded and returned.
     */

    private suspend fun updateRow(safeUpdate: ProductDto): ProductDto =
        owner.supabase
            .from(owner.table)
            .update(safeUpdate){
                // Matching on both id and business_id keeps the update from touching another
                // business's row that has the same id.
                filter {
                    eq("id", item.id)
                    eq("business_id", item.businessId)
                }
                // If no row matches, the decoded list is empty and first() throws
                // NoSuchElementException.
                select()
            }
            .decodeList<ProductDto>()
            .first()
}
