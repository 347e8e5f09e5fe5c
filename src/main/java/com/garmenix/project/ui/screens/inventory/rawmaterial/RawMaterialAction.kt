/*
 * Lists the user actions the raw material inventory screen can send, as a sealed interface
 * extending UiAction, so a `when` over it can cover every case without an else branch. Actions
 * either carry the data an operation needs, change browsing preferences, apply bulk quantity
 * changes, or clear error and event state.
 */
package com.garmenix.project.ui.screens.inventory.rawmaterial

import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import com.garmenix.project.domain.models.supabase.inventory.UpdateType
import com.garmenix.project.ui.screens.inventory.CategoryBulkQuantityChange
import com.garmenix.project.ui.utils.UiAction

/**
 * Raw Material Actions - Sealed interface representing user actions
 *
 * - Include required context (businessId, rawMaterialId)
 */
sealed interface RawMaterialAction : UiAction {
    // Data operations
    data class FetchRawMaterials(val businessId: String) : RawMaterialAction
    data class CreateRawMaterial(val rawMaterial: RawMaterialDomain, val businessId: String) : RawMaterialAction
    /**
     * Only the material is required; the update type and reason default to null, and negative
     * adjustments require approval unless the caller passes false.
     */
    data class UpdateRawMaterial(
        val rawMaterial: RawMaterialDomain,
        val updateType: UpdateType? = null,
        val reason: String? = null,
        val requireApprovalForNegativeAdjustment: Boolean = true
    ) : RawMaterialAction
    data class DeleteRawMaterial(val rawMaterialId: String, val businessId: String) : RawMaterialAction
    /**
     * Every field defaults to null, so a caller can set any subset of preferences in one action.
     */
    data class UpdateBrowserPreferences(
        val stockFilter: String? = null,
        val categoryId: String? = null,
        val sortOption: String? = null,
        val collapsedGroupIds: List<String>? = null,
    ) : RawMaterialAction

    data class ApplyBulkQuantityChanges(
        val changes: List<CategoryBulkQuantityChange>,
    ) : RawMaterialAction

    // Error handling
    data object DismissError : RawMaterialAction

    // Event consumption
    data object ConsumeEvent : RawMaterialAction
}
