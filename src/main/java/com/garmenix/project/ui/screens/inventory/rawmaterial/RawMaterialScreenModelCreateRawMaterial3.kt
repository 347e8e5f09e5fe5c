package com.garmenix.project.ui.screens.inventory.rawmaterial

import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain

/**
 * Action that runs createRawMaterial again with the same material and business.
 */
internal fun RawMaterialScreenModel.createRawMaterialFirstAction(
    rawMaterial: RawMaterialDomain,
    businessId: String,
): suspend () -> Unit = {
    createRawMaterial(rawMaterial, businessId)
}
