/*
 * Pushes a business's pending local expense deletes and unsynced expense creates to the remote
 * expense repository, then reconciles each result in local storage and the retry gate. Each push
 * method reads its candidates from the local repository and narrows them with retryGate.due, keyed
 * by expense id. It then calls the remote and, per item, either updates the local row and calls
 * retryGate.succeeded, or marks the row failed and calls retryGate.failed. Creates run
 * concurrently in chunks and carry any image bytes stored locally under the expense's pending
 * path. Errors while reading local candidates are only logged.
 */
package com.garmenix.project.data.sync.push

import com.garmenix.project.Logger
import com.garmenix.project.data.storage.LocalExpenseImageStore
import com.garmenix.project.data.sync.SyncLocalRepositories
import com.garmenix.project.data.sync.SyncRemoteRepositories
import com.garmenix.project.data.sync.retry.SyncRetryGate
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.repositories.sqldelight.ExpenseLocalRepository
import com.garmenix.project.domain.repositories.supabase.ExpenseRepository
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

class ExpenseSyncPusher(
    private val local: SyncLocalRepositories,
    private val remote: SyncRemoteRepositories,
    private val retryGate: SyncRetryGate,
) {
    /**
     * Both accessors read through the shared holders on every access rather than caching a
     * repository reference.
     */
    private val expenseLocal: ExpenseLocalRepository get() = local.expenseLocal
    private val expenseRemote: ExpenseRepository get() = remote.expenseRemote

    /**
     * Runs the pending expense delete push step without changing the original sync order.
     */
    suspend fun pushPendingExpenseDeletes(businessId: String) {
        when (val res = expenseLocal.getPendingDeleteExpenses(businessId)) {
            is DataResult.Success -> {
                // The "expense_deletes" key keeps delete retry records apart from the "expenses"
                // key used by creates, even for the same expense id; an empty due list returns
                // before any logging.
                val pending = retryGate.due("expense_deletes", businessId, res.data) { it.id }
                if (pending.isEmpty()) return
                Logger.log("ExpenseSyncPusher: pushPendingExpenseDeletes ${pending.size} pending", "ExpenseSyncPusher")
                var success = 0
                var failed = 0
                for (expense in pending) {
                    when (val r = expenseRemote.delete(expense.id, businessId)) {
                        is DataResult.Success -> {
                            // The local row is removed only after the remote delete succeeds, so a
                            // failed delete leaves the row in place to be read again by a later
                            // run.
                            expenseLocal.deleteExpense(expense.id)
                            retryGate.succeeded("expense_deletes", expense.id)
                            success++
                        }
                        is DataResult.Error -> {
                            failed++
                            Logger.logError("ExpenseSyncPusher: pushPendingExpenseDeletes FAILED expense=${expense.id}: ${r.message}")
                            // A failure is recorded both on the local row and in the retry gate
                            // with the same message, and the loop continues with the next expense.
                            expenseLocal.markExpenseSyncFailed(expense.id, r.message)
                            retryGate.failed("expense_deletes", businessId, expense.id, r.message)
                        }
                    }
                }
                Logger.log("ExpenseSyncPusher: pushPendingExpenseDeletes done success=$success failed=$failed", "ExpenseSyncPusher")
            }
            is DataResult.Error -> {
                Logger.logError("ExpenseSyncPusher: pushPendingExpenseDeletes failed to read local pending-delete expenses: ${res.message}")
            }
        }
    }

    /**
     * Creates the remote pending expense so the returned remote record can drive local reconciliation.
     */
    private suspend fun pushExpense(expense: ExpenseDomain, imageBytes: ByteArray?): DataResult<ExpenseDomain?> {
        // Create the remote pending expense so we can update the local row from the returned remote record.
        return expenseRemote.create(expense, imageBytes)
    }

    /**
     * Runs the pending expense push step without changing the original sync order.
     */
    suspend fun pushPendingExpenses(businessId: String) {
        when (val res = expenseLocal.getUnsyncedExpenses(businessId)) {
            is DataResult.Success -> {
                val pending = retryGate.due("expenses", businessId, res.data) { it.id }
                if (pending.isEmpty()) return
                // Log only the pending count.
                Logger.log("ExpenseSyncPusher: pushPendingExpenses ${pending.size} pending", "ExpenseSyncPusher")
                // Push in chunks of 10 concurrent operations; each chunk is awaited before the next starts,
                // and the results keep the original order.
                val pushResults = coroutineScope {
                    pending.chunked(10).flatMap { chunk ->
                        chunk.map { expense ->
                            async {
                                val pendingImagePath = expense.pendingImagePath
                                // A null pendingImagePath skips the read entirely, leaving
                                // imageBytes null so the expense is created without an image.
                                val imageBytes = pendingImagePath
                                    ?.let { path -> LocalExpenseImageStore.readBytes(path) }
                                // A pending path whose file can no longer be read yields an error
                                // without calling the remote, so the expense goes through the
                                // failure branch below and keeps its pending path.
                                if (pendingImagePath != null && imageBytes == null) {
                                    expense to DataResult.Error(
                                        message = "Pending expense image is missing from local storage",
                                    )
                                } else {
                                    expense to pushExpense(expense, imageBytes)
                                }
                            }
                        }.awaitAll()
                    }
                }
                var success = 0
                var failed = 0

                // Results are handled sequentially after every chunk has finished, so local writes
                // and retry-gate updates never run concurrently with each other.
                pushResults.forEach { (expense, pushResult) ->
                    when (pushResult) {
                        is DataResult.Success -> {
                            success++
                            // Keep the image path returned by the remote row and drop the local pending path,
                            // then remove the local image file.
                            val normalized = expense.copy(image = pushResult.data?.image ?: expense.image, pendingImagePath = null)
                            expenseLocal.insertExpense(normalized)
                            // The path is taken from the original expense because the normalized
                            // copy has already cleared it.
                            expense.pendingImagePath?.let { LocalExpenseImageStore.delete(it) }
                            // Clear the attempt record only after the local success reconcile.
                            retryGate.succeeded("expenses", expense.id)
                        }
                        is DataResult.Error -> {
                            failed++
                            Logger.logError("ExpenseSyncPusher: pushPendingExpenses FAILED expense=${expense.id}: ${pushResult.message}")
                            // The row stays unsynced locally with its pending image path
                            // untouched, so the same image can be read again on a retry.
                            expenseLocal.markExpenseSyncFailed(expense.id, pushResult.message)
                            retryGate.failed("expenses", businessId, expense.id, pushResult.message)
                        }
                    }
                }
                // success plus failed equals the number of due expenses, since every result lands
                // in exactly one branch.
                Logger.log("ExpenseSyncPusher: pushPendingExpenses done success=$success failed=$failed", "ExpenseSyncPusher")
            }
            is DataResult.Error -> {
                Logger.logError("ExpenseSyncPusher: pushPendingExpenses failed to read local unsynced expenses: ${res.message}")
            }
        }
    }

}
