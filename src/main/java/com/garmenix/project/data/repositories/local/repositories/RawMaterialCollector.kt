package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.database.RawMaterialEntity
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import kotlinx.coroutines.flow.FlowCollector

class RawMaterialCollector(
    private val collector: FlowCollector<RawMaterialDomain?>
) : FlowCollector<RawMaterialEntity?> {

    /** A null entity is emitted as null. */
    override suspend fun emit(value: RawMaterialEntity?) =
        collector.emit(value?.toDomain())
}
