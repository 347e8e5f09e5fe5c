/*
 * Holds one category row of a flow for a business; a nullable parent id, level and order index
 * place it in a tree, and its flag-like fields are Long values.
 */
package com.garmenix.project.database

data class FacetFlowCategoryEntity(
    val id: String,
    val flowId: String,
    val businessId: String,
    val categoryName: String,
    val parentCategoryId: String?,
    val level: Long,
    val orderIndex: Long,
    val createdAt: Long,
    val updatedAt: Long,
    val is_synced: Long,
    val sync_error: String?,
    val pending_delete: Long,
    val facetType: String,
    val isFlowRoot: Long,
    val countsInProfit: Long,
    val defaultCoverage: String?
)
