/*
 * Writes raw-material changes to the remote repository and copies each change the remote accepts
 * into the local store, logging quantity movements as separate update records. Creation happens in
 * two steps: createLocal inserts an unsynced local row, and syncCreatedToRemote pushes that row
 * and marks it by id as synced or sync-failed. When the device is offline, update saves locally
 * only. When online, update writes locally only after the remote write succeeds. delete and
 * applyBulkQuantityChanges call the remote repository without checking connectivity and change
 * local data only on success. Items flagged isProduct are passed to mirrorSync after a successful
 * create or update.
 */
package com.garmenix.project.ui.screens.inventory.rawmaterial

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialUpdateDomain
import com.garmenix.project.domain.models.supabase.inventory.UpdateType
import com.garmenix.project.domain.repositories.sqldelight.RawMaterialLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.RawMaterialUpdateLocalRepository
import com.garmenix.project.domain.repositories.supabase.RawMaterialRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.friendlyErrorMessage
import com.garmenix.project.ui.screens.inventory.CategoryBulkQuantityChange
import com.garmenix.project.ui.screens.inventory.CategoryBulkQuantitySaveSummary
import kotlin.math.roundToInt
import kotlin.uuid.Uuid

/**
 * Coordinates raw-material writes between the Supabase repository and the
 * local SQLDelight store, falling back to local-only saves while offline.
 */
class RawMaterialMutationUseCaseImpl(
    private val rawMaterialRepository: RawMaterialRepository,
    private val rawMaterialLocal: RawMaterialLocalRepository,
    private val rawMaterialUpdateLocalRepository: RawMaterialUpdateLocalRepository,
    private val mirrorSync: RawMaterialProductMirrorSync,
    private val networkMonitor: NetworkMonitor,
) : RawMaterialMutationUseCase {

    override suspend fun createLocal(
        rawMaterial: RawMaterialDomain,
        operatorId: String,
    ): DataResult<Boolean> {
        // The row is stored with the reason "New item", and mirrorSync runs only if this local
        // insert succeeded and the item is a product.
        val localResult = rawMaterialLocal.insertRawMaterialUnsynced(rawMaterial, operatorId, "New item")
        if (localResult is DataResult.Success && rawMaterial.isProduct) {
            mirrorSync.sync(rawMaterial, operatorId, isNew = true)
        }
        return localResult
    }

    override suspend fun syncCreatedToRemote(
        rawMaterial: RawMaterialDomain,
        businessId: String,
    ): DataResult<RawMaterialDomain> {
        // When offline, this returns Success with the input unchanged, so a deferred push gives
        // the same result type as a completed one.
        if (!networkMonitor.isConnected.value) {
            return DataResult.Success(rawMaterial) // stays unsynced locally
        }
        return when (val result = rawMaterialRepository.createRawMaterial(rawMaterial, businessId)) {
            is DataResult.Success -> {
                // The remote result is returned as is, after the local row is marked so it is not
                // pushed again.
                rawMaterialLocal.markRawMaterialSynced(rawMaterial.id)
                result
            }
            is DataResult.Error -> {
                // The remote error message is stored on the local row and the same Error is
                // returned to the caller.
                rawMaterialLocal.markRawMaterialSyncFailed(rawMaterial.id, result.message)
                result
            }
        }
    }

    override suspend fun update(
        rawMaterial: RawMaterialDomain,
        previousQuantity: Int?,
        operatorId: String,
        updateType: UpdateType?,
        reason: String?,
    ): RawMaterialUpdateOutcome {
        // The offline path ignores the local insert's result and records no movement or mirror
        // sync. It returns SavedOffline even if the insert fails.
        if (!networkMonitor.isConnected.value) {
            rawMaterialLocal.insertRawMaterialUnsynced(rawMaterial, operatorId, reason)
            return RawMaterialUpdateOutcome.SavedOffline
        }
        return when (val remote = rawMaterialRepository.updateRawMaterial(rawMaterial)) {
            is DataResult.Success -> {
                // toInt truncates, so a quantity of 7.9 counts as 7.
                val newQuantity = rawMaterial.quantity.toInt()
                // If previousQuantity is null the change is 0 and no movement is logged; from 10
                // to 7 the change is -3.
                val change = newQuantity - (previousQuantity ?: newQuantity)
                // The row is written through the unsynced insert and then marked synced at once,
                // because the remote already holds this state.
                rawMaterialLocal.insertRawMaterialUnsynced(rawMaterial, operatorId, reason)
                rawMaterialLocal.markRawMaterialSynced(rawMaterial.id)

                // Record the quantity movement locally.
                if (change != 0) {
                    // Without an explicit updateType, a positive change becomes QUANTITY_ADDED and
                    // a negative one QUANTITY_UPDATED. A blank or whitespace reason is stored as
                    // null.
                    rawMaterialUpdateLocalRepository.insertRawMaterialUpdate(
                        RawMaterialUpdateDomain(
                            id = Uuid.random().toString(),
                            businessId = rawMaterial.businessId,
                            rawMaterialId = rawMaterial.id,
                            userId = operatorId,
                            name = rawMaterial.name,
                            quantityChange = change,
                            totalQuantity = newQuantity,
                            createdAt = OraClock.now(),
                            updateTime = OraClock.now(),
                            updateType = updateType ?: if (change > 0) UpdateType.QUANTITY_ADDED else UpdateType.QUANTITY_UPDATED,
                            previousQuantity = previousQuantity,
                            reason = reason?.trim()?.takeIf { it.isNotEmpty() },
                        ),
                    )
                }
                // Mirror sync runs after the local writes, with isNew false.
                if (rawMaterial.isProduct) {
                    mirrorSync.sync(rawMaterial, operatorId, isNew = false)
                }
                // On a remote error, the outcome carries only the message and local data is left
                // untouched.
                RawMaterialUpdateOutcome.Success(quantityChange = change)
            }
            is DataResult.Error -> RawMaterialUpdateOutcome.Error(remote.message)
        }
    }

    /**
     * Without a connectivity check, an offline attempt comes back as the repository's Error and
     * the local row stays.
     */
    override suspend fun delete(rawMaterialId: String, businessId: String): DataResult<Boolean> {
        return when (val remote = rawMaterialRepository.deleteRawMaterial(rawMaterialId, businessId)) {
            is DataResult.Success -> {
                // Mirror the remote delete locally.
                rawMaterialLocal.deleteRawMaterial(rawMaterialId)
                remote
            }
            is DataResult.Error -> remote
        }
    }

    override suspend fun applyBulkQuantityChanges(
        changes: List<CategoryBulkQuantityChange>,
        currentMaterials: List<RawMaterialDomain>,
        operatorId: String,
    ): BulkQuantityChangeOutcome {
        // Only RawMaterialDomain items are processed. Other entries are dropped and left out of
        // every count, and an empty result returns a zero summary with null materials.
        val materialChanges = changes.filter { it.item is RawMaterialDomain }
        if (materialChanges.isEmpty()) {
            return BulkQuantityChangeOutcome(CategoryBulkQuantitySaveSummary(0, 0, 0), null)
        }

        val now = OraClock.now()
        var updatedMaterials = currentMaterials
        val errors = mutableListOf<String>()
        var changedCount = 0
        var failedCount = 0
        var didChange = false

        materialChanges.forEach { change ->
            val item = change.item as RawMaterialDomain
            // Looking the item up in the running list lets a second change to the same id build on
            // the first; if it is not found, the item carried by the change is used.
            val current = updatedMaterials.find { it.id == item.id } ?: item
            // A negative new quantity is clamped to 0, and a null one keeps the current value. For
            // example, -5 against a current 8 gives 0, a diff of -8 and the type QUANTITY_USED.
            val updatedItem = current.copy(
                quantity = change.newQuantity?.coerceAtLeast(0.0) ?: current.quantity,
                cost = change.newCost ?: current.cost,
                lastUpdated = now,
            )

            val quantityDiff = updatedItem.quantity - current.quantity
            val costChanged = updatedItem.cost != current.cost
            // Quantity direction takes priority, so PRICE_UPDATED applies only when the quantity
            // is unchanged.
            val updateType = when {
                quantityDiff > 0 -> UpdateType.QUANTITY_ADDED
                quantityDiff < 0 -> UpdateType.QUANTITY_USED
                costChanged -> UpdateType.PRICE_UPDATED
                else -> UpdateType.QUANTITY_UPDATED
            }

            // Each item is a separate remote call. A failure is counted and the loop continues,
            // and earlier successes are not undone.
            when (val result = rawMaterialRepository.updateRawMaterial(updatedItem)) {
                is DataResult.Success -> {
                    rawMaterialLocal.insertRawMaterialUnsynced(updatedItem, operatorId, "Category bulk edit")
                    rawMaterialLocal.markRawMaterialSynced(updatedItem.id)
                    // A movement is logged even when the diff is 0. The values are rounded
                    // separately, so 4.6 to 2.2 records previous 5, change -2 and total 2.
                    rawMaterialUpdateLocalRepository.insertRawMaterialUpdate(
                        RawMaterialUpdateDomain(
                            id = Uuid.random().toString(),
                            businessId = updatedItem.businessId,
                            rawMaterialId = updatedItem.id,
                            userId = operatorId,
                            name = updatedItem.name,
                            quantityChange = quantityDiff.roundToInt(),
                            totalQuantity = updatedItem.quantity.roundToInt(),
                            createdAt = now,
                            updateTime = now,
                            updateType = updateType,
                            previousQuantity = current.quantity.roundToInt(),
                            reason = "Category bulk edit",
                        ),
                    )
                    // The item is replaced by id, so an item missing from currentMaterials leaves
                    // the list unchanged.
                    updatedMaterials = updatedMaterials.map { existing ->
                        if (existing.id == updatedItem.id) updatedItem else existing
                    }
                    didChange = true
                    changedCount++
                }
                is DataResult.Error -> {
                    failedCount++
                    errors.add("${updatedItem.name}: ${friendlyErrorMessage(result.message)}")
                }
            }
        }

        // updatedMaterials is null when no change succeeded; otherwise it is the full list with
        // the successful items replaced.
        return BulkQuantityChangeOutcome(
            summary = CategoryBulkQuantitySaveSummary(
                totalChanges = materialChanges.size,
                successfulChanges = changedCount,
                failedChanges = failedCount,
                failureMessages = errors,
            ),
            updatedMaterials = if (didChange) updatedMaterials else null,
        )
    }
}
