package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.database.RawMaterialEntity
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps each upstream list of raw material entities to a list of domain models.
class ObserveRawMaterialsByBusinessIdFlow(
    private val upstream: Flow<List<RawMaterialEntity>>
) : Flow<List<RawMaterialDomain>> {

    /**
     * Each collect call starts its own upstream collection, and it returns only when upstream
     * completes or emitting throws.
     */
    override suspend fun collect(collector: FlowCollector<List<RawMaterialDomain>>) =
        upstream.collect(RawMaterialListCollector(collector))
}
