/*
 * Exposes a live count of a business's pending money uploads by turning a database count query
 * into a flow of domain values that re-emits whenever the queried data changes.
 */
package com.garmenix.project.data.repositories.local.repositories

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToOne
import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.domain.models.PendingMoneyUploads
import com.garmenix.project.domain.repositories.sqldelight.PendingUploadsLocalRepository
import com.garmenix.project.sources.local.database.Database
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

class PendingUploadsLocalRepositoryImpl(driverFactory: DatabaseDriverFactory) : PendingUploadsLocalRepository {
    /**
     * Each repository instance builds its own Database from the given driver factory.
     */
    private val database = Database(driverFactory)

    override fun observePendingMoneyUploads(businessId: String): Flow<PendingMoneyUploads> {
        // Query execution runs on Dispatchers.Default. After any upstream error the flow emits one
        // default value and then completes, so observers stop receiving updates.
        return database.dbQuery.countPendingMoneyUploads(businessId)
            .asFlow()
            .mapToOne(Dispatchers.Default)
            .map { it.toDomain() }
            // On a query failure, fall back to empty counts
            .catch { emit(PendingMoneyUploads()) }
    }
}
