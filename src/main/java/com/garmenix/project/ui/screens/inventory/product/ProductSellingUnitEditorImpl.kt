/*
 * Implements the selling unit editor on top of the local repository. Reads come straight from the
 * local store. Each non-empty save is written locally as unsynced, and a background push is
 * requested only when that write succeeds.
 */
package com.garmenix.project.ui.screens.inventory.product

import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.models.supabase.inventory.ProductSellingUnitDomain
import com.garmenix.project.domain.repositories.sqldelight.ProductSellingUnitLocalRepository
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.Flow

class ProductSellingUnitEditorImpl(
    private val local: ProductSellingUnitLocalRepository,
    private val backgroundSyncManager: BackgroundSyncManager,
) : ProductSellingUnitEditor {
    /**
     * Passes the repository's flow through unchanged, so collectors see whatever the local store
     * emits for this product.
     */
    override fun observe(productId: String): Flow<List<ProductSellingUnitDomain>> =
        local.observeByProduct(productId)

    override suspend fun save(units: List<ProductSellingUnitDomain>): DataResult<Unit> =
        if (units.isEmpty()) {
            DataResult.Success(Unit)
        } else {
            // The repository's result is returned as is; also only adds a side effect and does not
            // change it.
            local.saveUnsynced(units).also { result ->
                // Push the locally saved units to the server right away
                if (result is DataResult.Success) {
                    // A failed local save returns its error without requesting a sync, so nothing
                    // is pushed for data that was not stored.
                    backgroundSyncManager.requestPushNow("selling units changed")
                }
            }
        }
}
