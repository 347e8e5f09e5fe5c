/*
 * Turns each emitted list of restock request entities into domain requests before forwarding the
 * combined list downstream, attaching the lines that each request's id finds in the repository's
 * database.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.database.RestockRequestEntity
import com.garmenix.project.domain.models.RestockRequestDomain
import kotlinx.coroutines.flow.FlowCollector

class ObserveRestockRequestsByBusinessIdCollector(
    private val downstream: FlowCollector<List<RestockRequestDomain>>,
    private val repository: RestockRequestLocalRepositoryImpl,
) : FlowCollector<List<RestockRequestEntity>> {
    override suspend fun emit(value: List<RestockRequestEntity>) {
        downstream.emit(value.map { entity ->
            // Each request header is combined with its lines, loaded synchronously from the database.
            repository.run {
                // This runs one line query per request, so a list of n requests runs n queries on
                // every emission and an empty list runs none.
                val lines = database.dbQuery.getRestockRequestLinesByRequestId(entity.id)
                    .executeAsList()
                    .map { it.toDomain() }
                entity.toDomain(lines)
            }
        })
    }
}
