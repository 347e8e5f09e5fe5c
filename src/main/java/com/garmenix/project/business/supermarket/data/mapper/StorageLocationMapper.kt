/*
 * Maps storage locations between the snake_case network DTO and the domain model in both
 * directions, converting the location type between a string and the LocationType enum.
 */
package com.garmenix.project.business.supermarket.data.mapper

import com.garmenix.project.business.supermarket.data.dto.StorageLocationDto
import com.garmenix.project.business.supermarket.domain.LocationType
import com.garmenix.project.business.supermarket.domain.StorageLocationDomain

// Mapper functions for Storage Location
fun StorageLocationDto.toDomain(): StorageLocationDomain {
    // A type string that matches no LocationType constant name exactly falls back to WAREHOUSE
    // instead of throwing.
    return StorageLocationDomain(
        id = id,
        businessId = business_id,
        name = name,
        code = code,
        type = try { LocationType.valueOf(type) } catch (e: Exception) { LocationType.WAREHOUSE },
        capacity = capacity,
        currentLoad = current_load,
        parentLocation = parent_location,
        description = description,
        isActive = is_active,
        createdAt = created_at,
        updatedAt = updated_at
    )
}

fun StorageLocationDomain.toDto(): StorageLocationDto {
    // type.name yields the exact constant name, so the value reads back through valueOf to the
    // same LocationType.
    return StorageLocationDto(
        id = id,
        business_id = businessId,
        name = name,
        code = code,
        type = type.name,
        capacity = capacity,
        current_load = currentLoad,
        parent_location = parentLocation,
        description = description,
        is_active = isActive,
        created_at = createdAt,
        updated_at = updatedAt
    )
}
