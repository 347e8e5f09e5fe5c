/*
 * Suspending contract for a business's storage locations: it reads them by id, type, parent,
 * active state, search text or nearness to capacity, and it creates, updates and deletes them,
 * with every call wrapped in a Kotlin Result.
 */
package com.garmenix.project.business.supermarket.data.storage

import com.garmenix.project.business.supermarket.domain.LocationType
import com.garmenix.project.business.supermarket.domain.StorageLocationDomain

/**
 * Storage interface for storage locations
 */
interface StorageLocationStorage {

    // Get operations
    suspend fun getAllLocations(businessId: String): Result<List<StorageLocationDomain>>
    /**
     * The nullable payload lets an unknown id succeed with null instead of failing.
     */
    suspend fun getLocationById(id: String): Result<StorageLocationDomain?>
    suspend fun getLocationsByType(businessId: String, type: LocationType): Result<List<StorageLocationDomain>>
    suspend fun getChildLocations(parentLocationId: String): Result<List<StorageLocationDomain>>

    // Write operations
    suspend fun createLocation(location: StorageLocationDomain): Result<Unit>
    suspend fun updateLocation(location: StorageLocationDomain): Result<Unit>
    suspend fun deleteLocation(id: String): Result<Unit>

    // Search and filter
    suspend fun getActiveLocations(businessId: String): Result<List<StorageLocationDomain>>
    suspend fun searchLocations(businessId: String, query: String): Result<List<StorageLocationDomain>>
    /**
     * Overriding implementations cannot redeclare this 90f default, so Kotlin uses it whenever a
     * caller omits the threshold.
     */
    suspend fun getLocationsNearCapacity(businessId: String, thresholdPercentage: Float = 90f): Result<List<StorageLocationDomain>>
}
