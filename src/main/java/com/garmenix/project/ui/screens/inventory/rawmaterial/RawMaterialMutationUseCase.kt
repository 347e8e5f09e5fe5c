/*
 * Declares the raw material mutation contract: creation is split into a local write and a separate
 * remote sync, while update and bulk changes return their own outcome types instead of DataResult.
 */
package com.garmenix.project.ui.screens.inventory.rawmaterial

import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import com.garmenix.project.domain.models.supabase.inventory.UpdateType
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.screens.inventory.CategoryBulkQuantityChange

interface RawMaterialMutationUseCase {
    suspend fun createLocal(rawMaterial: RawMaterialDomain, operatorId: String): DataResult<Boolean>

    /**
     * Separate step from createLocal; yields a RawMaterialDomain rather than a Boolean flag.
     */
    suspend fun syncCreatedToRemote(
        rawMaterial: RawMaterialDomain,
        businessId: String
    ): DataResult<RawMaterialDomain>

    suspend fun update(
        rawMaterial: RawMaterialDomain,
        previousQuantity: Int?,
        operatorId: String,
        updateType: UpdateType?,
        reason: String?
    ): RawMaterialUpdateOutcome

    suspend fun delete(rawMaterialId: String, businessId: String): DataResult<Boolean>

    /**
     * Receives currentMaterials with the changes, so implementations get the present list
     * alongside each requested change.
     */
    suspend fun applyBulkQuantityChanges(
        changes: List<CategoryBulkQuantityChange>,
        currentMaterials: List<RawMaterialDomain>,
        operatorId: String
    ): BulkQuantityChangeOutcome
}
