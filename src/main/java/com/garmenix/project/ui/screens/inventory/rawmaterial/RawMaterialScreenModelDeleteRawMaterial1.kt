package com.garmenix.project.ui.screens.inventory.rawmaterial

/**
 * Action that runs deleteRawMaterial again with the same material and business.
 */
internal fun RawMaterialScreenModel.deleteRawMaterialFirstAction(
    rawMaterialId: String,
    businessId: String,
): suspend () -> Unit = {
    deleteRawMaterial(rawMaterialId, businessId)
}
