/*
 * Marks one order as synced, using the updatedAt of its local mapping, and reports whether any row
 * changed.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.utils.DataResult

internal class MarkOrderSyncedResult(
    private val repo: OrderLocalRepositoryImpl,
    private val order: OrderDomain
) {
    operator fun invoke(): DataResult<Boolean> {
        return try {
            // Success only if at least one row was updated
            val rowsAffected = repo.database.dbQuery.markOrderSynced(
                order.orderId,
                order.toLocal().updatedAt
            ).value
            DataResult.Success(rowsAffected > 0)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }
}
