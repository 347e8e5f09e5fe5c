/*
 * Converts each emitted list of raw material entity rows into domain models in the same order. An
 * empty list maps to an empty list.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.database.RawMaterialEntity
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal fun Flow<List<RawMaterialEntity>>.toLowStockDomains(): Flow<List<RawMaterialDomain>> =
    map { rows ->
        rows.map { row ->
            row.toDomain()
        }
    }
