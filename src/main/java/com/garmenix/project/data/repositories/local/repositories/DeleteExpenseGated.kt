/*
 * Deletes one expense under the shared local write lock, returning Success(true) or an Error
 * holding the exception message.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.data.repositories.local.LocalDbWriteGate
import com.garmenix.project.domain.utils.DataResult
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun ExpenseLocalRepositoryImpl.deleteExpenseGated(expenseId: String): DataResult<Boolean> =
    try {
        LocalDbWriteGate.withLock("ExpenseLocalRepositoryImpl.deleteExpense", expenseId) {
            database.dbQuery.deleteExpense(expenseId)
        }
        DataResult.Success(true)
    } catch (e: CancellationException) {
        // Rethrown first so cancellation still propagates rather than being turned into an Error.
        throw e
    } catch (e: Exception) {
        DataResult.Error(e.message.toString())
    }
