/*
 * Replaces a pushed order's local row with the remote copy inside one database transaction, but
 * only when the stored updatedAt still equals the pushed copy's; the Boolean result says whether
 * the swap happened, and any exception becomes an error result.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.utils.DataResult

internal class ReplaceOrderIfUnchangedBlock(
    private val repository: OrderLocalRepositoryImpl,
    private val pushed: OrderDomain,
    private val remote: OrderDomain,
) {
    suspend operator fun invoke(): DataResult<Boolean> {
        return try {
            // Swap in the remote copy only if the local row was not modified since it was pushed.
            val replaced = repository.database.dbQuery.transactionWithResult {
                val localUpdatedAt = repository.database.dbQuery.getOrderUpdatedAt(pushed.orderId).executeAsOneOrNull()?.updatedAt
                // A missing local row yields null here, so the swap is skipped unless the pushed
                // copy's timestamp is also null.
                if (localUpdatedAt != pushed.toLocal().updatedAt) {
                    false
                } else {
                    repository.database.dbQuery.deleteOrder(pushed.orderId)
                    repository.database.dbQuery.insertOrder(remote.toLocal())
                    true
                }
            }
            DataResult.Success(replaced)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }
}
