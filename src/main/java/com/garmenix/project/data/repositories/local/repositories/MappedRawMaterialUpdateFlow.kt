/*
 * Wraps a flow of entity lists so its collectors receive domain lists, with
 * MappedRawMaterialUpdateCollector converting at each emission.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.database.RawMaterialUpdateEntity
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialUpdateDomain
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MappedRawMaterialUpdateFlow(private val sourceFlow: Flow<List<RawMaterialUpdateEntity>>) : Flow<List<RawMaterialUpdateDomain>> {
    override suspend fun collect(collector: FlowCollector<List<RawMaterialUpdateDomain>>) {
        // Each collect call starts a fresh collection of the source flow.
        sourceFlow.collect(MappedRawMaterialUpdateCollector(collector))
    }
}
