/*
 * Declares the contract for storage locations: create, update and delete, plus queries by
 * business, type, parent, active status, search text and fill level; every call suspends and
 * returns a Result.
 */
package com.garmenix.project.business.supermarket.domain.repository

import com.garmenix.project.business.supermarket.domain.LocationType
import com.garmenix.project.business.supermarket.domain.StorageLocationDomain

interface StorageLocationRepository {
    suspend fun getAllLocations(businessId: String): Result<List<StorageLocationDomain>>
    suspend fun getLocationById(id: String): Result<StorageLocationDomain?>
    suspend fun getLocationsByType(
        businessId: String,
        type: LocationType
    ): Result<List<StorageLocationDomain>>
    /**
     * Locations can hang under a parent, and this asks for those whose parent is the given id.
     */
    suspend fun getChildLocations(parentLocationId: String): Result<List<StorageLocationDomain>>
    suspend fun createLocation(location: StorageLocationDomain): Result<Unit>
    suspend fun updateLocation(location: StorageLocationDomain): Result<Unit>
    suspend fun deleteLocation(id: String): Result<Unit>
    suspend fun getActiveLocations(businessId: String): Result<List<StorageLocationDomain>>
    suspend fun searchLocations(businessId: String, query: String): Result<List<StorageLocationDomain>>
    /**
     * The threshold is a percentage defaulting to 90f; Kotlin lets overriding implementations
     * inherit but not redeclare that default.
     */
    suspend fun getLocationsNearCapacity(
        businessId: String,
        thresholdPercentage: Float = 90f
    ): Result<List<StorageLocationDomain>>
}
