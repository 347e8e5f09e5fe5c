package com.garmenix.project.ui.screens.inventory.product

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import com.garmenix.project.domain.repositories.sqldelight.RawMaterialLocalRepository
import com.garmenix.project.domain.repositories.supabase.RawMaterialRepository
import com.garmenix.project.domain.utils.DataResult

/**
 * Implementation of [ProductRawMaterialMirrorSync].
 *
 * Local-first: the mirror row lands locally unsynced, then, when online, is created or
 * updated remotely and its local sync state is marked accordingly.
 */
class ProductRawMaterialMirrorSyncImpl(
    private val rawMaterialLocal: RawMaterialLocalRepository,
    private val rawMaterialRepository: RawMaterialRepository,
    private val networkMonitor: NetworkMonitor,
) : ProductRawMaterialMirrorSync {

    override suspend fun sync(
        productItem: ProductDomain,
        isNew: Boolean,
    ) {
        // The mirror copies the product's stock and flags and links back through
        // sharing its id. The one instance is used for the local insert, the remote call
        // and the sync marking, so all three use the same id.
        val mirrored =
            RawMaterialDomain(
                businessId = productItem.businessId,
                name = productItem.name,
                id = productItem.id,
                quantity = productItem.currentStock,
                lastUpdated = productItem.lastUpdated,
                createdAt = productItem.createdAt,
                isProduct = productItem.isRawMaterial,
                isExpense = productItem.isExpense,
            )
        // The local insert gates everything else. If it fails, nothing is sent remotely, nothing
        // is marked, and no error reaches the caller.
        when (
            rawMaterialLocal.insertRawMaterialUnsynced(
                rawMaterial = mirrored,
            )
        ) {
            is DataResult.Success -> {
                // When offline, the row stays unsynced locally and no retry is started here.
                if (networkMonitor.isConnected.value) {
                    // The remote result only changes the local sync state. sync returns Unit
                    // either way, so callers cannot tell whether the remote write worked.
                    when (
                        val remote =
                            if (isNew) {
                                rawMaterialRepository.createRawMaterial(mirrored, mirrored.businessId)
                            } else {
                                rawMaterialRepository.updateRawMaterial(mirrored)
                            }
                    ) {
                        is DataResult.Success ->
                            rawMaterialLocal.markRawMaterialSynced(mirrored.id)
                        is DataResult.Error ->
                            rawMaterialLocal.markRawMaterialSyncFailed(mirrored.id, remote.message)
                    }
                }
            }
            else -> Unit
        }
    }
}
