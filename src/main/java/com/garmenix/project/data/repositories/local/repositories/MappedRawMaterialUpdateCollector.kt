/*
 * Converts each emitted list of update entities into domain models and passes the converted list
 * to the wrapped collector.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.database.RawMaterialUpdateEntity
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialUpdateDomain
import kotlinx.coroutines.flow.FlowCollector

internal class MappedRawMaterialUpdateCollector(private val downstream: FlowCollector<List<RawMaterialUpdateDomain>>) : FlowCollector<List<RawMaterialUpdateEntity>> {
    override suspend fun emit(value: List<RawMaterialUpdateEntity>) {
        // An empty entity list is forwarded as an empty domain list.
        downstream.emit(value.map { it.toDomain() })
    }

}
