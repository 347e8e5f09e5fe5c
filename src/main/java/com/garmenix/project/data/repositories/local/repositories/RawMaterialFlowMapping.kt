/*
 * Maps each emitted raw material entity to its domain model. A null emission is passed through as
 * null rather than filtered out.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.database.RawMaterialEntity
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal fun Flow<RawMaterialEntity?>.toRawMaterialDomainOrNull(): Flow<RawMaterialDomain?> =
    map { entity ->
        entity?.toDomain()
    }
