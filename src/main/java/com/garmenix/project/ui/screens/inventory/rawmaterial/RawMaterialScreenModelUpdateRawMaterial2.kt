package com.garmenix.project.ui.screens.inventory.rawmaterial

import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import com.garmenix.project.domain.models.supabase.inventory.UpdateType

/**
 * Action that runs updateRawMaterial again with the same arguments.
 */
internal fun RawMaterialScreenModel.updateRawMaterialFirstAction(
    rawMaterial: RawMaterialDomain,
    updateType: UpdateType,
    reason: String,
    requireApprovalForNegativeAdjustment: Boolean,
): suspend () -> Unit = {
    updateRawMaterial(rawMaterial, updateType, reason, requireApprovalForNegativeAdjustment)
}
