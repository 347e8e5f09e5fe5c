/*
 * Backs the entitlement cache with SQLDelight queries and turns each row into an EntitlementCache
 * by reading its 0/1 Long columns as booleans. A save wipes and rewrites the table inside one
 * transaction. The observed flow and the one-shot read map rows the same way, and all the work
 * runs on Dispatchers.Default.
 */
package com.garmenix.project.sources.local.subscription

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import com.garmenix.project.database.OraDatabaseQueries
import com.garmenix.project.sources.local.database.Database
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

class EntitlementCacheLocalDataSourceImpl(
    driverFactory: DatabaseDriverFactory,
) : EntitlementCacheLocalDataSource {

    /**
     * The database is built from the driver factory once per instance, and all three methods share
     * this queries object.
     */
    private val db: OraDatabaseQueries = Database(driverFactory).dbQuery

    /**
     * Emits the current list when collected and again after the table changes, such as after each
     * save.
     */
    override fun observeEntitlements(): Flow<List<EntitlementCache>> =
        db.getAllEntitlements().asFlow().mapToList(Dispatchers.Default).map { rows ->
            rows.map {
                EntitlementCache(
                    entitlementId = it.entitlementId,
                    isActive = it.isActive != 0L,
                    willRenew = it.willRenew != 0L,
                    expirationDateMillis = it.expirationDateMillis,
                    periodType = it.periodType,
                )
            }
        }

    override suspend fun saveEntitlements(entitlements: List<EntitlementCache>) {
        withContext(Dispatchers.Default) {
            // Replaces the whole cache atomically
            db.transaction {
                // Deleting first drops any entitlement missing from the new list, so saving an
                // empty list leaves the cache empty.
                db.deleteAllEntitlements()
                entitlements.forEach {
                    // Booleans are written as 1 or 0, which the reads' != 0L checks turn back into
                    // the same values.
                    db.upsertEntitlement(
                        it.entitlementId,
                        if (it.isActive) 1L else 0L,
                        if (it.willRenew) 1L else 0L,
                        it.expirationDateMillis,
                        it.periodType,
                    )
                }
            }
        }
    }

    override suspend fun getEntitlements(): List<EntitlementCache> =
        withContext(Dispatchers.Default) {
            // Reads the current rows once, without watching for later changes.
            db.getAllEntitlements().executeAsList().map {
                EntitlementCache(
                    entitlementId = it.entitlementId,
                    isActive = it.isActive != 0L,
                    willRenew = it.willRenew != 0L,
                    expirationDateMillis = it.expirationDateMillis,
                    periodType = it.periodType,
                )
            }
        }
}
