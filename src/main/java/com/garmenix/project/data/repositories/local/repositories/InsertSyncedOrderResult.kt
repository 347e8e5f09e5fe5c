/*
 * Inserts one order received as synced, but only if the local copy has no pending sync and
 * repo.isLocalNewer does not flag it, and returns whether the write happened.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.utils.DataResult

internal class InsertSyncedOrderResult(
    private val repo: OrderLocalRepositoryImpl,
    private val order: OrderDomain
) {
    operator fun invoke(): DataResult<Boolean> {
        return try {
            // The check and the insert run in one transaction. Success(false) marks a blocked
            // write, and only a thrown exception yields Error.
            val isSuccess = repo.database.dbQuery.transactionWithResult {
                // A count above zero means a pending sync row exists for this order, which blocks
                // the write.
                val hasLocalChanges = repo.database.dbQuery.isOrderPendingSync(order.orderId).executeAsOne() > 0
                // CHECK VERSION (Timestamp)
                if (hasLocalChanges || repo.isLocalNewer(order)) {
                    // BLOCK
                    false
                } else {
                    // ALLOW (Local is older/equal)
                    repo.database.dbQuery.insertOrder(order.toLocal())
                    true
                }
            }
            DataResult.Success(isSuccess)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }
}
