/*
 * Keeps per-day screen visit counts in the local database and hands them to a sync process.
 * recordVisit upserts a row keyed by business, user, date, screen and platform, getUnsyncedVisits
 * reads the pending rows, markSynced flags them using the count that was read, and
 * deleteSyncedBefore prunes old synced rows. Each call runs on Dispatchers.Default and returns any
 * exception as DataResult.Error instead of throwing.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.domain.models.FeatureVisitDomain
import com.garmenix.project.domain.repositories.sqldelight.FeatureVisitLocalRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.local.database.Database
import com.garmenix.project.sources.local.database.DatabaseDriverFactory

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FeatureVisitLocalRepositoryImpl(driverFactory: DatabaseDriverFactory) :
    FeatureVisitLocalRepository {

    /**
     * One database handle built from the driver factory and shared by all four methods.
     */
    private val database = Database(driverFactory)

    override suspend fun recordVisit(
        businessId: String,
        userId: String?,
        usageDate: String,
        screenKey: String,
        platform: String,
        visitedAt: String
    ): DataResult<Boolean> = withContext(Dispatchers.Default) {
        try {
            // The insert creates the row only when it is absent, so the increment that follows
            // always finds a row to update. Running both in one transaction keeps that pair from
            // being split.
            database.dbQuery.transaction {
                database.dbQuery.insertFeatureVisitIfMissing(
                    business_id = businessId,
                    user_id = userId.orEmpty(),
                    usage_date = usageDate,
                    screen_key = screenKey,
                    platform = platform,
                    first_visit_at = visitedAt
                )
                database.dbQuery.incrementFeatureVisit(
                    last_visit_at = visitedAt,
                    business_id = businessId,
                    user_id = userId.orEmpty(),
                    usage_date = usageDate,
                    screen_key = screenKey,
                    platform = platform
                )
            }
            DataResult.Success(true)
        } catch (e: Exception) {
            // If the exception has no message, toString on the null message yields the text
            // "null".
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun getUnsyncedVisits(businessId: String): DataResult<List<FeatureVisitDomain>> =
        withContext(Dispatchers.Default) {
            try {
                val visits = database.dbQuery.getUnsyncedFeatureVisits(businessId)
                    .executeAsList()
                    .map { it.toDomain() }
                DataResult.Success(visits)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    override suspend fun markSynced(visits: List<FeatureVisitDomain>): DataResult<Boolean> =
        withContext(Dispatchers.Default) {
            try {
                database.dbQuery.transaction {
                    // Each visit is sent with the visitCount read earlier, and the surrounding
                    // transaction rolls back every update if any one of them throws.
                    visits.forEach { visit ->
                        database.dbQuery.markFeatureVisitSynced(
                            visit.businessId,
                            visit.userId,
                            visit.usageDate,
                            visit.screenKey,
                            visit.platform,
                            visit.visitCount
                        )
                    }
                }
                DataResult.Success(true)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    override suspend fun deleteSyncedBefore(
        businessId: String,
        usageDate: String
    ): DataResult<Boolean> = withContext(Dispatchers.Default) {
        try {
            database.dbQuery.deleteSyncedFeatureVisitsBefore(businessId, usageDate)
            DataResult.Success(true)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }
}
