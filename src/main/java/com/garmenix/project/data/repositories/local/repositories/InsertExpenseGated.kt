/*
 * Maps a domain expense to its local entity and inserts it under the shared write lock, keyed by
 * the expense id, returning Success(true) or an Error.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.data.repositories.local.LocalDbWriteGate
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.utils.DataResult
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun ExpenseLocalRepositoryImpl.insertExpenseGated(expense: ExpenseDomain): DataResult<Boolean> = try {
    LocalDbWriteGate.withLock("ExpenseLocalRepositoryImpl.insertExpense", expense.id) {
        database.dbQuery.insertExpense(expense.toLocal())
    }
    DataResult.Success(true)
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    // A null exception message becomes the text "null" through toString().
    DataResult.Error(e.message.toString())
}
