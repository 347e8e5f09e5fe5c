/*
 * Deletes a synced order through the synced-specific queries, removing its payments first and the
 * order second within one transaction, so both deletes are grouped as a unit.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.domain.utils.DataResult

internal suspend fun OrderLocalRepositoryImpl.deleteSyncedOrderRecord(orderId: String): DataResult<Boolean> {
    return try {
        database.dbQuery.transaction {
            database.dbQuery.deletePaymentsOfSyncedOrder(orderId)
            database.dbQuery.deleteSyncedOrder(orderId)
        }
        DataResult.Success(true)
    } catch (e: Exception) {
        DataResult.Error(e.message.toString())
    }
}
