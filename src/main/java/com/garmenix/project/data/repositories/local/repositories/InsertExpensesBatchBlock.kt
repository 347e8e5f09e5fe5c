/*
 * Writes a list of expenses into the local database under LocalDbWriteGate with one bulk key,
 * leaving out rows still pending sync, and reports the outcome as a DataResult.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.data.repositories.local.LocalDbWriteGate
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.utils.DataResult
import kotlin.coroutines.cancellation.CancellationException

internal class InsertExpensesBatchBlock(
    private val expenses: List<ExpenseDomain>,
    private val repository: ExpenseLocalRepositoryImpl,
) {
    suspend operator fun invoke(): DataResult<Boolean> = try {
        LocalDbWriteGate.withLock("ExpenseLocalRepositoryImpl.insertExpensesBatch", "bulk") {
            // Duplicate ids keep only their first entry; each group of 250 gets its own
            // transaction, so a failure undoes only the current group while earlier groups stay
            // written.
            expenses.distinctBy { it.id }.chunked(250).forEach { batch ->
                repository.database.dbQuery.transaction {
                    for (expense in batch) {
                        // Expenses with local changes waiting for sync are not overwritten
                        val isPending = repository.database.dbQuery.isExpensePendingSync(expense.id).executeAsOne()
                        // Any non-zero result skips the insert, leaving the local row as it is.
                        if (isPending == 0L) {
                            repository.database.dbQuery.insertExpense(expense.toLocal())
                        }
                    }
                }
            }
        }
        DataResult.Success(true)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        DataResult.Error(e.message.toString())
    }
}
