package com.garmenix.project.business.supermarket.data.storage.impl

import com.garmenix.project.business.supermarket.data.dto.StorageLocationDto
import com.garmenix.project.business.supermarket.data.mapper.toDomain
import com.garmenix.project.business.supermarket.data.mapper.toDto
import com.garmenix.project.business.supermarket.data.storage.StorageLocationStorage
import com.garmenix.project.business.supermarket.domain.LocationType
import com.garmenix.project.business.supermarket.domain.StorageLocationDomain
import com.garmenix.project.domain.time.OraClock
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from

class StorageLocationStorageImpl(
    private val supabaseClient: SupabaseClient
) : StorageLocationStorage {

    /**
     * Every query in the class reads the table name from this one field.
     */
    private val tableName = "storage_locations"

    override suspend fun getAllLocations(businessId: String): Result<List<StorageLocationDomain>> {
        return try {
            val locations = supabaseClient.from(tableName)
                .select()
                .decodeList<StorageLocationDto>()
                .filter { it.business_id == businessId }
                .map { it.toDomain() }
            Result.success(locations)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Returns Result.success(null), not a failure, when no row has the id; if several rows share
     * the id, the first decoded one wins.
     */
    override suspend fun getLocationById(id: String): Result<StorageLocationDomain?> {
        return try {
            val location = supabaseClient.from(tableName)
                .select()
                .decodeList<StorageLocationDto>()
                .firstOrNull { it.id == id }
                ?.toDomain()
            Result.success(location)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Matching compares the stored type string with the enum constant's name, case-sensitively, so
     * a row whose type text differs from type.name in any way is left out.
     */
    override suspend fun getLocationsByType(businessId: String, type: LocationType): Result<List<StorageLocationDomain>> {
        return try {
            val locations = supabaseClient.from(tableName)
                .select()
                .decodeList<StorageLocationDto>()
                .filter { it.business_id == businessId && it.type == type.name }
                .map { it.toDomain() }
            Result.success(locations)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Matches on parent_location alone, with no business filter, so children are returned whatever
     * business they belong to.
     */
    override suspend fun getChildLocations(parentLocationId: String): Result<List<StorageLocationDomain>> {
        return try {
            val locations = supabaseClient.from(tableName)
                .select()
                .decodeList<StorageLocationDto>()
                .filter { it.parent_location == parentLocationId }
                .map { it.toDomain() }
            Result.success(locations)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun createLocation(location: StorageLocationDomain): Result<Unit> {
        return try {
            // One timestamp string feeds both fields, so a new row's createdAt and updatedAt are
            // equal, and any values already on the incoming object are replaced.
            val currentTime = OraClock.now().toString()
            val locationDto = location.copy(
                createdAt = currentTime,
                updatedAt = currentTime
            ).toDto()
            supabaseClient.from(tableName).insert(listOf(locationDto))
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun updateLocation(location: StorageLocationDomain): Result<Unit> {
        return try {
            val currentTime = OraClock.now().toString()
            // Only updatedAt is refreshed; createdAt and every other field are sent exactly as
            // they are on the passed object.
            val updatedLocationDto = location.copy(updatedAt = currentTime).toDto()
            supabaseClient.from(tableName).update(updatedLocationDto) {
                filter { eq("id", location.id) }
            }
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun deleteLocation(id: String): Result<Unit> {
        return try {
            supabaseClient.from(tableName).delete {
                filter { eq("id", id) }
            }
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun getActiveLocations(businessId: String): Result<List<StorageLocationDomain>> {
        return try {
            val locations = supabaseClient.from(tableName)
                .select()
                .decodeList<StorageLocationDto>()
                .filter { it.business_id == businessId && it.is_active }
                .map { it.toDomain() }
            Result.success(locations)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Keeps a location when its name or code contains the query, ignoring case; an empty query
     * matches every location of the business, since contains("") is true.
     */
    override suspend fun searchLocations(businessId: String, query: String): Result<List<StorageLocationDomain>> {
        return try {
            val locations = supabaseClient.from(tableName)
                .select()
                .decodeList<StorageLocationDto>()
                .filter { dto ->
                    dto.business_id == businessId && (
                        dto.name.contains(query, ignoreCase = true) ||
                        dto.code.contains(query, ignoreCase = true)
                    )
                }
                .map { it.toDomain() }
            Result.success(locations)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Rows without a capacity are dropped before getUtilizationPercentage is called, and the
     * comparison is inclusive, so with thresholdPercentage 80f a location reporting exactly 80f is
     * returned.
     */
    override suspend fun getLocationsNearCapacity(businessId: String, thresholdPercentage: Float): Result<List<StorageLocationDomain>> {
        return try {
            val locations = supabaseClient.from(tableName)
                .select()
                .decodeList<StorageLocationDto>()
                .filter { it.business_id == businessId }
                .map { it.toDomain() }
                .filter { location ->
                    location.capacity != null && location.getUtilizationPercentage() >= thresholdPercentage
                }
            Result.success(locations)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
