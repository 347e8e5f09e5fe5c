/*
 * Stores one expense locally flagged unsynced, with the write serialized through LocalDbWriteGate
 * under the expense id, and wraps the outcome in a DataResult.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.data.repositories.local.LocalDbWriteGate
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.utils.DataResult
import kotlin.coroutines.cancellation.CancellationException

internal class InsertExpenseUnsyncedBlock(
    private val repository: ExpenseLocalRepositoryImpl,
    private val expense: ExpenseDomain,
) {
    suspend operator fun invoke(): DataResult<Boolean> = try {
        LocalDbWriteGate.withLock("ExpenseLocalRepositoryImpl.insertExpenseUnsynced", expense.id) {
            repository.database.dbQuery.insertExpense(expense.toLocal(isSynced = false))
        }
        DataResult.Success(true)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        DataResult.Error(e.message.toString())
    }
}
