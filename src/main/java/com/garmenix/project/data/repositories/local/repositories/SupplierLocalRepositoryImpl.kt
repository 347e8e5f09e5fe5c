package com.garmenix.project.data.repositories.local.repositories

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import com.garmenix.project.business.supermarket.data.mapper.toDomain
import com.garmenix.project.business.supermarket.data.mapper.toLocal
import com.garmenix.project.business.supermarket.domain.SupplierDomain
import com.garmenix.project.data.repositories.local.LocalDbWriteGate
import com.garmenix.project.domain.repositories.sqldelight.SupplierLocalRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.local.database.Database
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

class SupplierLocalRepositoryImpl(driverFactory: DatabaseDriverFactory) : SupplierLocalRepository {

    /**
     * The database is built once per repository from the factory, and every method here shares
     * that instance.
     */
    private val database = Database(driverFactory)

    override suspend fun getSupplierById(id: String): DataResult<SupplierDomain?> = withContext(Dispatchers.Default) {
        try {
            // No matching row gives Success(null), not an Error. More than one row makes
            // executeAsOneOrNull throw, and the catch below turns that into an Error.
            val result = database.dbQuery.getSupplierById(id).executeAsOneOrNull()
            DataResult.Success(result?.toDomain())
        } catch (e: Exception) {
            // A null exception message becomes the literal text "null", because toString is called
            // on the nullable value.
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun getSuppliersByBusinessId(businessId: String): DataResult<List<SupplierDomain>> = withContext(Dispatchers.Default) {
        try {
            val list = database.dbQuery.getSuppliersByBusinessId(businessId).executeAsList().map { it.toDomain() }
            DataResult.Success(list)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun getActiveSuppliers(businessId: String): DataResult<List<SupplierDomain>> = withContext(Dispatchers.Default) {
        try {
            val list = database.dbQuery.getActiveSuppliers(businessId).executeAsList().map { it.toDomain() }
            DataResult.Success(list)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun searchSuppliers(businessId: String, query: String): DataResult<List<SupplierDomain>> = withContext(Dispatchers.Default) {
        try {
            // Wraps the query in SQL LIKE wildcards, so "fresh" becomes "%fresh%" and matches the
            // term anywhere in the value.
            val queryPattern = "%$query%"
            // The same pattern is passed once for each of the query's three text placeholders.
            val list = database.dbQuery.searchSuppliers(
                businessId,
                queryPattern,
                queryPattern,
                queryPattern
            ).executeAsList().map { it.toDomain() }
            DataResult.Success(list)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override fun observeSuppliers(businessId: String): Flow<List<SupplierDomain>> {
        // mapToList runs the query on Dispatchers.Default, and each emitted list is then mapped to
        // domain objects.
        return database.dbQuery.getSuppliersByBusinessId(businessId).asFlow().mapToList(Dispatchers.Default).map { list ->
            list.map { it.toDomain() }
        }
    }

    override suspend fun insertSupplierUnsynced(supplier: SupplierDomain): DataResult<Boolean> {
        // The operation name and supplier id go to the write gate along with the block.
        return retryOnSqliteBusy("SupplierLocalRepositoryImpl.insertSupplierUnsynced", supplier.id) {
            withContext(Dispatchers.Default) {
                try {
                    // The flag false here, against true in insertSupplierSynced, is the only
                    // difference between the two inserts. The inner catch turns a driver exception
                    // into an Error, so its message reaches the busy check in retryOnSqliteBusy.
                    database.dbQuery.insertSupplier(supplier.toLocal(false))
                    DataResult.Success(true)
                } catch (e: Exception) {
                    DataResult.Error(e.message.toString())
                }
            }
        }
    }

    override suspend fun insertSupplierSynced(supplier: SupplierDomain): DataResult<Boolean> {
        return retryOnSqliteBusy("SupplierLocalRepositoryImpl.insertSupplierSynced", supplier.id) {
            withContext(Dispatchers.Default) {
                try {
                    // Writes the same row as insertSupplierUnsynced, but with the synced flag set
                    // to true.
                    database.dbQuery.insertSupplier(supplier.toLocal(true))
                    DataResult.Success(true)
                } catch (e: Exception) {
                    DataResult.Error(e.message.toString())
                }
            }
        }
    }

    override suspend fun softDeleteSupplier(id: String, deletedAt: String): DataResult<Boolean> {
        return retryOnSqliteBusy("SupplierLocalRepositoryImpl.softDeleteSupplier", id) {
            withContext(Dispatchers.Default) {
                try {
                    // The arguments go in the order the query expects them: deletedAt first, then
                    // id.
                    database.dbQuery.softDeleteSupplier(deletedAt, id)
                    DataResult.Success(true)
                } catch (e: Exception) {
                    DataResult.Error(e.message.toString())
                }
            }
        }
    }

    override suspend fun deleteSupplier(id: String): DataResult<Boolean> {
        return retryOnSqliteBusy("SupplierLocalRepositoryImpl.deleteSupplier", id) {
            withContext(Dispatchers.Default) {
                try {
                    // Unlike softDeleteSupplier, this calls the query that takes only the id and
                    // no deletion time.
                    database.dbQuery.deleteSupplier(id)
                    DataResult.Success(true)
                } catch (e: Exception) {
                    DataResult.Error(e.message.toString())
                }
            }
        }
    }

    override suspend fun getUnsyncedSuppliers(businessId: String): DataResult<List<SupplierDomain>> = withContext(Dispatchers.Default) {
        try {
            val list = database.dbQuery.getUnsyncedSuppliers(businessId).executeAsList().map { it.toDomain() }
            DataResult.Success(list)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun getPendingDeleteSuppliers(businessId: String): DataResult<List<SupplierDomain>> = withContext(Dispatchers.Default) {
        try {
            val list = database.dbQuery.getPendingDeleteSuppliers(businessId).executeAsList().map { it.toDomain() }
            DataResult.Success(list)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun markSupplierSynced(id: String): DataResult<Boolean> {
        return retryOnSqliteBusy("SupplierLocalRepositoryImpl.markSupplierSynced", id) {
            withContext(Dispatchers.Default) {
                try {
                    database.dbQuery.markSupplierSynced(id)
                    DataResult.Success(true)
                } catch (e: Exception) {
                    DataResult.Error(e.message.toString())
                }
            }
        }
    }

    override suspend fun markSupplierSyncFailed(id: String, error: String): DataResult<Boolean> {
        return retryOnSqliteBusy("SupplierLocalRepositoryImpl.markSupplierSyncFailed", id) {
            withContext(Dispatchers.Default) {
                try {
                    // The error text is bound before the id, following the query's parameter
                    // order.
                    database.dbQuery.markSupplierSyncFailed(error, id)
                    DataResult.Success(true)
                } catch (e: Exception) {
                    DataResult.Error(e.message.toString())
                }
            }
        }
    }

    /**
     * Runs [block] under the local write gate, retrying with a doubling delay
     * while SQLite reports the database as busy or locked.
     */
    private suspend fun <T> retryOnSqliteBusy(
        operationName: String,
        entityId: String,
        maxAttempts: Int = 3,
        initialDelayMs: Long = 50L,
        block: suspend () -> DataResult<T>
    ): DataResult<T> {
        // With the defaults, a write that stays busy runs once, waits 50 ms, runs again, waits 100
        // ms, and after the third busy result returns that Error. That is three attempts and 150
        // ms of waiting in total.
        var attempt = 1
        var currentDelay = initialDelayMs
        while (true) {
            val result = try {
                LocalDbWriteGate.withLock(operationName, entityId) {
                    block()
                }
            } catch (e: CancellationException) {
                // This catch must come before the general Exception catch, because
                // CancellationException is a subclass of Exception and would otherwise be turned
                // into an Error.
                throw e
            } catch (e: Exception) {
                // Other exceptions are turned into an Error too, so they pass through the same busy
                // check. Cancellation, including the gate's own timeout, is rethrown above.
                DataResult.Error(e.message.toString())
            }
            if (result is DataResult.Error) {
                // Busy detection depends only on the error text, so a busy failure whose message
                // lacks either phrase is returned at once without a retry.
                val msg = result.message ?: ""
                val isBusy = msg.contains("SQLITE_BUSY", ignoreCase = true) || msg.contains("database is locked", ignoreCase = true)
                // Only busy errors are retried, and only while attempts remain. Any other Error is
                // returned on the first try.
                if (isBusy && attempt < maxAttempts) {
                    delay(currentDelay)
                    // The attempt counter and the delay change together, so each retry waits twice
                    // as long as the one before.
                    attempt++
                    currentDelay *= 2
                } else {
                    return result
                }
            } else {
                // A Success is returned at once. Any non-Error result ends the loop.
                return result
            }
        }
    }
}
