/*
 * Pushes one product's pending edit to the remote store and attaches the locally stored image
 * bytes when a pending image path is set. The input product is returned alongside each result,
 * success or error, so callers can match outcomes back to products.
 */
package com.garmenix.project.data.sync.push

import com.garmenix.project.Logger
import com.garmenix.project.data.storage.LocalProductImageStore
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.UpdateType
import com.garmenix.project.domain.utils.DataResult

internal suspend fun ProductSyncPusher.pushPendingProductImage(
    product: ProductDomain,
    syncUserId: String
): Pair<ProductDomain, DataResult<ProductDomain>> {
    val pendingPath = product.pendingImagePath
    // Bytes are read only when a path exists, so a null path leaves them null and the update is
    // sent without an image.
    val pendingImageBytes = pendingPath?.let { LocalProductImageStore.readBytes(it) }
    // A pending image that can no longer be read locally fails the push for this product.
    if (pendingPath != null && pendingImageBytes == null) {
        Logger.log(
            "sync: pending image file missing [product=${product.id}, path=$pendingPath]",
            "ProductImage"
        )
        // The product is paired with this error before any remote call, so nothing is sent for it.
        return product to DataResult.Error("Pending product image is missing from local storage")
    }
    if (pendingImageBytes != null) {
        Logger.log(
            "sync: pushing pending image [product=${product.id}, bytes=${pendingImageBytes.size}]",
            "ProductImage"
        )
    }
    val payload = product.copy(pendingImagePath = pendingPath)

    // Every sync push is sent as QUANTITY_UPDATED with the note "offline sync".
    return product to productRemote.updateProductItem(
        productItem = payload,
        imageByte = pendingImageBytes,
        userId = syncUserId,
        updateType = UpdateType.QUANTITY_UPDATED,
        reason = "offline sync",
    )
}
