package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.database.RawMaterialEntity
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import kotlinx.coroutines.flow.FlowCollector

class RawMaterialListCollector(
    private val collector: FlowCollector<List<RawMaterialDomain>>
) : FlowCollector<List<RawMaterialEntity>> {

    /**
     * Order and size are kept, so an empty list is emitted as an empty list.
     */
    override suspend fun emit(value: List<RawMaterialEntity>) =
        collector.emit(value.map { s -> s.toDomain() })
}
