/*
 * Stores expense rows in a local SQLDelight database and exposes them both as suspend calls that
 * return DataResult and as live Flows. Inserts, updates and hard deletes run under
 * LocalDbWriteGate's lock, keyed by the expense id or by "bulk" for list operations, and most of
 * them are wrapped in a transaction. Reads by id, business, category and date range go through
 * retryOnSqliteBusy. Every suspend call switches to Dispatchers.Default and turns a thrown
 * Exception into DataResult.Error holding the message text. Batch inserts mark rows as synced,
 * while the unsynced variants mark them as unsynced and restamp lastUpdated.
 */
package com.garmenix.project.data.repositories.local.repositories

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import app.cash.sqldelight.coroutines.mapToOneOrNull
import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.data.repositories.local.LocalDbWriteGate
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.repositories.sqldelight.ExpenseLocalRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.local.database.Database
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * The driver factory is only used to build the database handle below.
 */
class ExpenseLocalRepositoryImpl(
    driverFactory: DatabaseDriverFactory
) : ExpenseLocalRepository {

    /**
     * This one Database instance is shared by every method and every observed Flow in the class.
     */
    val database = Database(driverFactory)

    // Retries the block while SQLite reports the database as busy or locked, with a linear backoff.
    private suspend fun <T> retryOnSqliteBusy(
        operation: String,
        entityId: String,
        maxAttempts: Int = 3,
        block: suspend () -> T
    ): T {
        // Holds the most recent failure so it can be rethrown if the loop ends without returning.
        var lastError: Exception? = null
        repeat(maxAttempts) { attempt ->
            try {
                // Because repeat is inline, this return leaves retryOnSqliteBusy itself on the
                // first attempt that succeeds.
                return block()
            } catch (e: Exception) {
                lastError = e
                val message = e.message.orEmpty()
                // Busy detection matches the exception message case-insensitively. An exception
                // with a null message becomes "" here and is never treated as busy.
                val isBusy = message.contains("SQLITE_BUSY", true) ||
                        message.contains("database is locked", true)
                // A failure that isn't busy is rethrown at once, and a busy failure on the last
                // attempt is rethrown as it is rather than wrapped.
                if (!isBusy || attempt == maxAttempts - 1) {
                    throw e
                }
                // With the default maxAttempts of 3, the waits are 50 ms after the first busy
                // failure and 100 ms after the second, and the third failure is rethrown, so the
                // total wait is 150 ms.
                val backoffMs = 50L * (attempt + 1)
                delay(backoffMs.milliseconds)
            }
        }
        // This line is reached only when maxAttempts is zero or less, because otherwise the loop
        // either returns or throws. In that case lastError is still null and the
        // IllegalStateException is thrown.
        throw lastError ?: IllegalStateException("ExpenseLocalRepositoryImpl.$operation failed for entityId=$entityId")
    }

    override suspend fun insertExpense(expense: ExpenseDomain): DataResult<Boolean> = withContext(Dispatchers.Default) {
        // The lock key is the expense id, and the operation name labels the lock holder.
        LocalDbWriteGate.withLock("ExpenseLocalRepositoryImpl.insertExpense", expense.id) {
            try {
                // The single insert runs inside a transaction so it commits as one unit.
                database.dbQuery.transaction {
                    database.dbQuery.insertExpense(expense.toLocal())
                }
                DataResult.Success(true)
            } catch (e: Exception) {
                // When the exception message is null, toString() produces the text "null" rather
                // than an empty error.
                DataResult.Error(e.message.toString())
            }
        }
    }

    override suspend fun insertExpensesBatch(expenses: List<ExpenseDomain>): DataResult<Boolean> = withContext(Dispatchers.Default) {
        // All rows share one "bulk" lock and one transaction, so an exception on any row rolls
        // back the whole batch. An empty list commits nothing and still returns Success(true).
        LocalDbWriteGate.withLock("ExpenseLocalRepositoryImpl.insertExpensesBatch", "bulk") {
            try {
                database.dbQuery.transaction {
                    expenses.forEach { expense ->
                        database.dbQuery.insertExpense(expense.toLocal(isSynced = true))
                    }
                }
                DataResult.Success(true)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }
    }

    /**
     * This read takes no write lock and gets no busy retry, unlike the other by-business reads.
     */
    override suspend fun getSyncedExpenseIds(businessId: String): DataResult<Set<String>> = withContext(Dispatchers.Default) {
        try {
            val ids = database.dbQuery.getSyncedExpenseIds(businessId)
                .executeAsList()
                .toSet()
            DataResult.Success(ids)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun deleteSyncedExpenses(expenseIds: Collection<String>): DataResult<Boolean> = withContext(Dispatchers.Default) {
        try {
            // Each id is deleted as a separate statement with no surrounding transaction. An
            // exception partway through leaves the earlier deletions applied and returns Error.
            LocalDbWriteGate.withLock("ExpenseLocalRepositoryImpl.deleteSyncedExpenses", "bulk") {
                expenseIds.forEach { database.dbQuery.deleteExpense(it) }
            }
            DataResult.Success(true)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun insertExpenseUnsynced(expense: ExpenseDomain): DataResult<Boolean> = withContext(Dispatchers.Default) {
        LocalDbWriteGate.withLock("ExpenseLocalRepositoryImpl.insertExpenseUnsynced", expense.id) {
            try {
                // Unlike insertExpense, this write runs outside a transaction. It is stamped with a
                // fresh last_updated_at.
                database.dbQuery.insertExpense(expense.copy(lastUpdated = OraClock.now()).toLocal(isSynced = false))
                DataResult.Success(true)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }
    }

    override suspend fun updateExpense(expense: ExpenseDomain): DataResult<Boolean> = withContext(Dispatchers.Default) {
        // insertExpense already catches its own exceptions, so this catch only sees failures
        // outside it, such as cancellation-related exceptions.
        try {
            // An update goes through the same path as insertExpense, including the write gate.
            insertExpense(expense)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun updateExpenseUnsynced(expense: ExpenseDomain): DataResult<Boolean> = withContext(Dispatchers.Default) {
        try {
            // Through insertExpenseUnsynced, an update overwrites the caller's lastUpdated with
            // OraClock.now() and marks the row unsynced.
            insertExpenseUnsynced(expense)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun getExpenseById(expenseId: String): DataResult<ExpenseDomain?> = withContext(Dispatchers.Default) {
        try {
            // The expense id is used only in retryOnSqliteBusy's fallback error message.
            val expenseEntity = retryOnSqliteBusy("getExpenseById", expenseId) {
                database.dbQuery.getExpenseById(expenseId).executeAsOneOrNull()
            }
            // A missing row gives Success(null), not Error.
            DataResult.Success(expenseEntity?.toDomain())
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun getExpensesByBusinessId(businessId: String): DataResult<List<ExpenseDomain>> = withContext(Dispatchers.Default) {
        try {
            val expenses = retryOnSqliteBusy("getExpensesByBusinessId", businessId) {
                database.dbQuery.getExpensesByBusinessId(businessId).executeAsList()
            }.map { it.toDomain() }
            DataResult.Success(expenses)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun getExpensesByCategoryId(categoryId: String): DataResult<List<ExpenseDomain>> = withContext(Dispatchers.Default) {
        try {
            val expenses = retryOnSqliteBusy("getExpensesByCategoryId", categoryId) {
                database.dbQuery.getExpensesByCategoryId(categoryId).executeAsList()
            }.map { it.toDomain() }
            DataResult.Success(expenses)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun getExpensesByDateRange(
        businessId: String,
        startDate: String,
        endDate: String
    ): DataResult<List<ExpenseDomain>> = withContext(Dispatchers.Default) {
        try {
            // The business id is the label passed to the retry helper. The date strings go to the
            // query unchanged.
            val expenses = retryOnSqliteBusy("getExpensesByDateRange", businessId) {
                database.dbQuery.getExpensesByDateRange(businessId, startDate, endDate).executeAsList()
            }.map { it.toDomain() }
            DataResult.Success(expenses)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun deleteExpense(expenseId: String): DataResult<Boolean> = withContext(Dispatchers.Default) {
        // A hard delete uses the same id-keyed lock and transaction pattern as insertExpense.
        LocalDbWriteGate.withLock("ExpenseLocalRepositoryImpl.deleteExpense", expenseId) {
            try {
                database.dbQuery.transaction {
                    database.dbQuery.deleteExpense(expenseId)
                }
                DataResult.Success(true)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }
    }

    override suspend fun softDeleteExpense(expenseId: String): DataResult<Boolean> = withContext(Dispatchers.Default) {
        try {
            // A soft delete runs with no write lock, no transaction and no busy retry.
            database.dbQuery.softDeleteExpense(expenseId)
            DataResult.Success(true)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun getPendingDeleteExpenses(businessId: String): DataResult<List<ExpenseDomain>> = withContext(Dispatchers.Default) {
        try {
            // This read gets no busy retry, so a locked database surfaces immediately as Error.
            val expenses = database.dbQuery.getPendingDeleteExpenses(businessId).executeAsList().map { it.toDomain() }
            DataResult.Success(expenses)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun getUnsyncedExpenses(businessId: String): DataResult<List<ExpenseDomain>> = withContext(Dispatchers.Default) {
        try {
            // Unsynced rows are read without retry; the sync status written by the insert paths
            // decides which rows appear here.
            val expenses = database.dbQuery.getUnsyncedExpenses(businessId).executeAsList().map { it.toDomain() }
            DataResult.Success(expenses)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun markExpenseSynced(expenseId: String): DataResult<Boolean> = withContext(Dispatchers.Default) {
        try {
            // The sync mark runs without the write lock, so it is not serialized with gated
            // inserts or deletes.
            database.dbQuery.markExpenseSynced(expenseId)
            DataResult.Success(true)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun markExpenseSyncFailed(expenseId: String, error: String): DataResult<Boolean> = withContext(Dispatchers.Default) {
        try {
            // The error text comes first and the id second, in the parameter order of the
            // generated query.
            database.dbQuery.markExpenseSyncFailed(error, expenseId)
            DataResult.Success(true)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override fun observeExpense(expenseId: String): Flow<ExpenseDomain?> {
        // asFlow re-runs the query whenever the table changes. mapToOneOrNull emits null while no
        // row matches, so a deleted expense shows up as null.
        return database.dbQuery.getExpenseById(expenseId)
            .asFlow()
            .mapToOneOrNull(Dispatchers.Default)
            .map { it?.toDomain() }
            .catch { e ->
                println("ExpenseLocalRepositoryImpl logical error during observeExpense: ${e.message}")
                // After this fallback null is emitted, the flow completes and stops observing, so
                // later changes are not delivered.
                emit(null)
            }
    }

    override fun observeExpensesByBusinessId(businessId: String): Flow<List<ExpenseDomain>> {
        // Each table change re-reads the whole business list and maps every row back to the domain
        // type.
        return database.dbQuery.getExpensesByBusinessId(businessId)
            .asFlow()
            .mapToList(Dispatchers.Default)
            .map { entities -> entities.map { it.toDomain() } }
            .catch { e ->
                println("ExpenseLocalRepositoryImpl logical error during observeExpensesByBusinessId: ${e.message}")
                // On error the collector receives an empty list, which looks the same as a
                // business with no expenses, and the flow then completes.
                emit(emptyList())
            }
    }
}
