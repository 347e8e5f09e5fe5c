/*
 * Serializable raw material browser settings; absent fields decode to their defaults: all stock,
 * no category, recently-updated sort, nothing collapsed.
 */
package com.garmenix.project.ui.screens.inventory.rawmaterial

import kotlinx.serialization.Serializable

@Serializable
data class RawMaterialBrowserPreferences(
    val stockFilter: String = "ALL",
    val categoryId: String? = null,
    val sortOption: String = "RECENTLY_UPDATED",
    val collapsedGroupIds: List<String> = emptyList(),
)
