/*
 * Forwards each StorageLocationRepository call to the injected StorageLocationStorage, passing
 * arguments through unchanged and returning the storage's Result as-is. No mapping, validation,
 * caching or retry happens here, so failures and empty results reach callers exactly as the
 * storage reports them. The storage reference is the only state.
 */
package com.garmenix.project.business.supermarket.data.repository

import com.garmenix.project.business.supermarket.data.storage.StorageLocationStorage
import com.garmenix.project.business.supermarket.domain.LocationType
import com.garmenix.project.business.supermarket.domain.StorageLocationDomain
import com.garmenix.project.business.supermarket.domain.repository.StorageLocationRepository

/**
 * Implementation of StorageLocationRepository.
 * Bridges domain layer with data storage layer.
 */
class StorageLocationRepositoryImpl(
    private val storage: StorageLocationStorage
) : StorageLocationRepository {
    
    override suspend fun getAllLocations(businessId: String): Result<List<StorageLocationDomain>> {
        return storage.getAllLocations(businessId)
    }
    
    /**
     * The nullable result type lets an unknown id come back as a success holding null rather than
     * a failure, so callers must check both.
     */
    override suspend fun getLocationById(id: String): Result<StorageLocationDomain?> {
        return storage.getLocationById(id)
    }
    
    override suspend fun getLocationsByType(
        businessId: String,
        type: LocationType
    ): Result<List<StorageLocationDomain>> {
        return storage.getLocationsByType(businessId, type)
    }
    
    override suspend fun getChildLocations(parentLocationId: String): Result<List<StorageLocationDomain>> {
        return storage.getChildLocations(parentLocationId)
    }
    
    override suspend fun createLocation(location: StorageLocationDomain): Result<Unit> {
        return storage.createLocation(location)
    }
    
    override suspend fun updateLocation(location: StorageLocationDomain): Result<Unit> {
        return storage.updateLocation(location)
    }
    
    /**
     * Only the id is forwarded; this layer does nothing about child locations that point to it.
     */
    override suspend fun deleteLocation(id: String): Result<Unit> {
        return storage.deleteLocation(id)
    }
    
    override suspend fun getActiveLocations(businessId: String): Result<List<StorageLocationDomain>> {
        return storage.getActiveLocations(businessId)
    }
    
    /**
     * The query is passed verbatim, with no trimming or empty-string check here.
     */
    override suspend fun searchLocations(
        businessId: String,
        query: String
    ): Result<List<StorageLocationDomain>> {
        return storage.searchLocations(businessId, query)
    }
    
    /**
     * The threshold is not range-checked here, so its scale is whatever the storage expects.
     */
    override suspend fun getLocationsNearCapacity(
        businessId: String,
        thresholdPercentage: Float
    ): Result<List<StorageLocationDomain>> {
        return storage.getLocationsNearCapacity(businessId, thresholdPercentage)
    }
}
