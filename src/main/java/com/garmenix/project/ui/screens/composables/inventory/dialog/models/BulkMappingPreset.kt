package com.garmenix.project.ui.screens.composables.inventory.dialog.models

import kotlinx.serialization.Serializable

/**
 * A saved Bulk Import column mapping.
 */
@Serializable
data class BulkMappingPreset(
    val businessId: String = "",
    val kind: String,
    val signature: String,
    val mapping: Map<Int, Int>,
    val profileName: String = "",
)
