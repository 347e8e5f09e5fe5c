/*
 * Holds product browser filter, sort and grouping choices in serializable form, with stock filter
 * and sort stored as plain strings.
 */
package com.garmenix.project.ui.screens.inventory.product

import kotlinx.serialization.Serializable

/**
 * Defaults fill any field missing when decoding.
 */
@Serializable
data class ProductBrowserPreferences(
    val stockFilter: String = "ALL",
    val categoryId: String? = null,
    val sortOption: String = "RECENTLY_UPDATED",
    val groupByCategory: Boolean = false,
    val collapsedGroupIds: List<String> = emptyList()
)
