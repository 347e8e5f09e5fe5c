/*
 * Holds one location's details with a quantity and optional stock limits, as an immutable data
 * class compared and copied by field values.
 */
package com.garmenix.project.database

data class GetLocationsByProductId(
    val id: String,
    val businessId: String,
    val name: String,
    val code: String,
    val type: String,
    val capacity: Long?,
    val currentLoad: Long,
    val parentLocation: String,
    val description: String,
    val isActive: Long,
    val createdAt: String,
    val updatedAt: String,
    val quantity: Long,
    val minStock: Long?,
    val maxStock: Long?
)
