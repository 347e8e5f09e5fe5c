/*
 * Declares the local expense store, built around an upload cycle. Writes come in synced and
 * unsynced forms. getUnsyncedExpenses feeds the uploader, which then reports each id back through
 * markExpenseSynced or markExpenseSyncFailed. Soft deletes are read back through
 * getPendingDeleteExpenses, and two Flows give reactive reads.
 */
package com.garmenix.project.domain.repositories.sqldelight

import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.Flow

interface ExpenseLocalRepository {
    suspend fun insertExpense(expense: ExpenseDomain): DataResult<Boolean>
    /**
     * Takes the whole list in one call, and the DataResult carries a single Boolean for the batch,
     * not one per expense.
     */
    suspend fun insertExpensesBatch(expenses: List<ExpenseDomain>): DataResult<Boolean>

    /**
     * Ids of locally-cached expenses already in the cloud (`isSynced = 1`),
     * scoped to [businessId].
     */
    suspend fun getSyncedExpenseIds(businessId: String): DataResult<Set<String>>

    /** Removes local expenses by id. */
    suspend fun deleteSyncedExpenses(expenseIds: Collection<String>): DataResult<Boolean>

    /**
     * Unlike insertExpense and updateExpense, the unsynced variants leave the row flagged for
     * upload, so getUnsyncedExpenses picks it up.
     */
    suspend fun insertExpenseUnsynced(expense: ExpenseDomain): DataResult<Boolean>
    suspend fun updateExpense(expense: ExpenseDomain): DataResult<Boolean>
    suspend fun updateExpenseUnsynced(expense: ExpenseDomain): DataResult<Boolean>

    suspend fun getExpenseById(expenseId: String): DataResult<ExpenseDomain?>
    suspend fun getExpensesByBusinessId(businessId: String): DataResult<List<ExpenseDomain>>
    suspend fun getExpensesByCategoryId(categoryId: String): DataResult<List<ExpenseDomain>>
    /**
     * The dates are plain Strings, not parsed types, so nothing in this signature checks their
     * format or that startDate comes before endDate.
     */
    suspend fun getExpensesByDateRange(
        businessId: String,
        startDate: String,
        endDate: String
    ): DataResult<List<ExpenseDomain>>
    suspend fun deleteExpense(expenseId: String): DataResult<Boolean>
    /**
     * Unlike deleteExpense, a soft delete leaves the row for getPendingDeleteExpenses to return
     * for its business.
     */
    suspend fun softDeleteExpense(expenseId: String): DataResult<Boolean>
    suspend fun getPendingDeleteExpenses(businessId: String): DataResult<List<ExpenseDomain>>

    suspend fun getUnsyncedExpenses(businessId: String): DataResult<List<ExpenseDomain>>
    /** Flip one expense's is_synced flag to true. Returns true on success. */
    suspend fun markExpenseSynced(expenseId: String): DataResult<Boolean>
    /** Record a per-record upload failure for one expense. Returns true on success. */
    suspend fun markExpenseSyncFailed(expenseId: String, error: String): DataResult<Boolean>

    /**
     * This is not a suspend function: it returns a Flow that emits values once collected, and it
     * can emit null when no expense has that id.
     */
    fun observeExpense(expenseId: String): Flow<ExpenseDomain?>
    fun observeExpensesByBusinessId(businessId: String): Flow<List<ExpenseDomain>>
}
