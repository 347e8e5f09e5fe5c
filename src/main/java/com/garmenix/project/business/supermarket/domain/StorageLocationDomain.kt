/*
 * Holds a storage location record and derives from its optional capacity and current load whether
 * it is full and how much is used.
 */
package com.garmenix.project.business.supermarket.domain

/**
 * Domain entity for storage locations
 */
data class StorageLocationDomain(
    val id: String = "",
    val businessId: String = "",
    val name: String = "",
    val code: String = "",
    val type: LocationType = LocationType.WAREHOUSE,
    val capacity: Int? = null,
    val currentLoad: Int = 0,
    val parentLocation: String = "", // For hierarchical locations
    val description: String = "",
    val isActive: Boolean = true,
    val createdAt: String = "",
    val updatedAt: String = ""
) {
    /**
     * Check if location is at capacity
     */
    fun isAtCapacity(): Boolean {
        // A null capacity means no limit, so the location is never full.
        return capacity != null && currentLoad >= capacity
    }

    /**
     * Get utilization percentage
     */
    fun getUtilizationPercentage(): Float {
        // Example: load 30 with capacity 120 gives 25.0; the result is not clamped, so overload
        // exceeds 100.
        return if (capacity != null) {
            (currentLoad.toFloat() / capacity) * 100
        } else {
            // Without a capacity, usage reports zero.
            0f
        }
    }
}
