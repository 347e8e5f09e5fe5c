package com.garmenix.project.ui.screens.inventory.rawmaterial

import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import com.garmenix.project.ui.screens.inventory.CategoryBulkQuantitySaveSummary

/**
 * Result for bulk quantity application.
 */
data class BulkQuantityChangeOutcome(
    val summary: CategoryBulkQuantitySaveSummary,
    val updatedMaterials: List<RawMaterialDomain>?
)
