/*
 * Adapts a flow of nullable raw material entities into a flow of domain models by wrapping the
 * downstream collector in a RawMaterialCollector.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.database.RawMaterialEntity
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps each upstream raw material entity to its domain model.
class ObserveRawMaterialFlow(
    private val upstream: Flow<RawMaterialEntity?>
) : Flow<RawMaterialDomain?> {

    /**
     * Nothing runs until collect is called, and each call starts its own upstream collection.
     */
    override suspend fun collect(collector: FlowCollector<RawMaterialDomain?>) =
        upstream.collect(RawMaterialCollector(collector))
}
