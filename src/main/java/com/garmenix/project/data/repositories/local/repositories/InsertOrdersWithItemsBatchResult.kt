/*
 * Writes a chunk of orders with their items to the local database inside one transaction and
 * reports the outcome as a DataResult. When isSynced is true, an order is skipped together with
 * its items if it has a pending local sync or if repo.isLocalNewer flags it.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.domain.utils.DataResult

internal class InsertOrdersWithItemsBatchResult(
    private val repo: OrderLocalRepositoryImpl,
    private val chunk: List<Pair<OrderDomain, List<OrderItemDomain>>>,
    private val isSynced: Boolean
) {
    operator fun invoke(): DataResult<Boolean> {
        return try {
            repo.database.dbQuery.transaction {
                // With isSynced false the checks are never evaluated, so every pair in the chunk
                // is inserted.
                chunk.forEach { (order, items) ->
                    val skip = isSynced && (
                        // Check for unsynced items (Protection)
                        repo.database.dbQuery.isOrderPendingSync(order.orderId).executeAsOne() > 0 ||
                            // CHECK VERSION (Timestamp)
                            repo.isLocalNewer(order)
                        )
                    if (!skip) {
                        // Insert Order and Items
                        repo.database.dbQuery.insertOrder(order.toLocal())
                        items.forEach { item ->
                            repo.database.dbQuery.insertOrderItem(item.toLocal(isSynced))
                        }
                    }
                }
            }
            DataResult.Success(true)
        } catch (e: Exception) {
            // An exception rolls back the whole chunk, not only the failing order, and a null
            // message becomes the text "null".
            DataResult.Error(e.message.toString())
        }
    }
}
