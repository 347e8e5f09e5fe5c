/*
 * Exposes a flow of restock request entities as a flow of domain requests, each carrying its
 * lines.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.database.RestockRequestEntity
import com.garmenix.project.domain.models.RestockRequestDomain
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ObserveRestockRequestsByBusinessIdFlow(
    private val upstream: Flow<List<RestockRequestEntity>>,
    private val repository: RestockRequestLocalRepositoryImpl,
) : Flow<List<RestockRequestDomain>> {
    override suspend fun collect(collector: FlowCollector<List<RestockRequestDomain>>) {
        // Each collection gets a new collector that holds this repository, and line lookups go
        // through it on every emission.
        upstream.collect(ObserveRestockRequestsByBusinessIdCollector(collector, repository))
    }
}
