package com.garmenix.project.data.repositories.local.repositories

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.data.repositories.local.LocalDbWriteGate
import com.garmenix.project.domain.models.supabase.inventory.ProductUpdateDomain
import com.garmenix.project.domain.repositories.sqldelight.ProductUpdateLocalRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.local.database.Database
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Local database repository for product update records.
 */
class ProductUpdateLocalRepositoryImpl(
    driverFactory: DatabaseDriverFactory
) : ProductUpdateLocalRepository {

    /**
     * Built once per repository instance, so every method shares this one database from the
     * injected factory.
     */
    val database = Database(driverFactory)

    override suspend fun insertProductUpdate(productUpdate: ProductUpdateDomain): DataResult<Boolean> =
        retryOnSqliteBusy(operationName = "ProductUpdateLocalRepositoryImpl.insertProductUpdate", entityId = productUpdate.id) {
            // The dispatcher switch happens inside the gate, so the lock is held for the whole
            // database call.
            withContext(Dispatchers.Default) {
                try {
                    database.dbQuery.insertProductUpdate(productUpdate.toLocal())
                    DataResult.Success(true)
                } catch (e: Exception) {
                    // A null exception message becomes the string "null", which holds no busy
                    // marker, so the retry helper returns it at once.
                    DataResult.Error(e.message.toString())
                }
            }
        }

    override suspend fun insertProductUpdatesBatch(updates: List<ProductUpdateDomain>): DataResult<Boolean> =
        retryOnSqliteBusy(operationName = "ProductUpdateLocalRepositoryImpl.insertProductUpdatesBatch", entityId = "bulk") {
            withContext(Dispatchers.Default) {
                try {
                    // Keeps the first record for each id, so [a1, b, a2] with a1 and a2 sharing an
                    // id becomes [a1, b].
                    val safeUpdates = updates.distinctBy { it.id }
                    // 600 updates become transactions of 250, 250 and 100, each committed on its
                    // own. If the third fails, the first 500 stay written and Error is returned. A
                    // busy retry starts again from the first chunk.
                    safeUpdates.chunked(250).forEach { chunk ->
                        database.dbQuery.transaction {
                            chunk.forEach { update ->
                                database.dbQuery.insertProductUpdate(update.toLocal())
                            }
                        }
                    }
                    DataResult.Success(true)
                } catch (e: Exception) {
                    DataResult.Error(e.message.toString())
                }
            }
        }

    override suspend fun insertProductUpdateUnsynced(productUpdate: ProductUpdateDomain): DataResult<Boolean> =
        retryOnSqliteBusy(operationName = "ProductUpdateLocalRepositoryImpl.insertProductUpdateUnsynced", entityId = productUpdate.id) {
            withContext(Dispatchers.Default) {
                try {
                    // This overrides whatever is_synced the mapper produced, so the row is stored
                    // with is_synced 0.
                    database.dbQuery.insertProductUpdate(productUpdate.toLocal().copy(is_synced = 0))
                    DataResult.Success(true)
                } catch (e: Exception) {
                    DataResult.Error(e.message.toString())
                }
            }
        }

    /**
     * Reads skip the retry helper and write gate, so a busy or locked error reaches the caller as
     * Error on the first try.
     */
    override suspend fun getProductUpdatesByProductId(productId: String): DataResult<List<ProductUpdateDomain>> =
        withContext(Dispatchers.Default) {
            try {
                val updates = database.dbQuery
                    .getProductUpdatesByProductId(productId)
                    .executeAsList()
                    .map { it.toDomain() }
                DataResult.Success(updates)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    override suspend fun getProductUpdatesByBusinessId(businessId: String): DataResult<List<ProductUpdateDomain>> =
        withContext(Dispatchers.Default) {
            try {
                val updates = database.dbQuery
                    .getProductUpdatesByBusinessId(businessId)
                    .executeAsList()
                    .map { it.toDomain() }
                DataResult.Success(updates)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    /**
     * An empty result is Success with an empty list, not Error. Which rows count as unsynced is
     * decided entirely by the query.
     */
    override suspend fun getUnsyncedProductUpdates(businessId: String): DataResult<List<ProductUpdateDomain>> =
        withContext(Dispatchers.Default) {
            try {
                val updates = database.dbQuery
                    .getUnsyncedProductUpdates(businessId)
                    .executeAsList()
                    .map { it.toDomain() }
                DataResult.Success(updates)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    override suspend fun markProductUpdateSynced(productUpdateId: String): DataResult<Boolean> =
        retryOnSqliteBusy(operationName = "ProductUpdateLocalRepositoryImpl.markProductUpdateSynced", entityId = productUpdateId) {
            withContext(Dispatchers.Default) {
                try {
                    database.dbQuery.markProductUpdateSynced(productUpdateId)
                    DataResult.Success(true)
                } catch (e: Exception) {
                    DataResult.Error(e.message.toString())
                }
            }
        }

    override suspend fun markProductUpdateSyncFailed(
        productUpdateId: String,
        error: String
    ): DataResult<Boolean> =
        retryOnSqliteBusy(operationName = "ProductUpdateLocalRepositoryImpl.markProductUpdateSyncFailed", entityId = productUpdateId) {
            withContext(Dispatchers.Default) {
                try {
                    // The error text comes before the id, following the query's parameter order.
                    database.dbQuery.markProductUpdateSyncFailed(error, productUpdateId)
                    DataResult.Success(true)
                } catch (e: Exception) {
                    DataResult.Error(e.message.toString())
                }
            }
        }

    /**
     * Unlike the suspend reads, a failing query here surfaces as an exception in the flow, not as
     * DataResult.Error.
     */
    override fun observeProductUpdatesByProductId(productId: String): Flow<List<ProductUpdateDomain>> =
        database.dbQuery
            .getProductUpdatesByProductId(productId)
            .asFlow()
            .mapToList(Dispatchers.Default)
            .map { list -> list.map { it.toDomain() } }

    override fun observeProductUpdatesByBusinessId(businessId: String): Flow<List<ProductUpdateDomain>> =
        database.dbQuery
            .getProductUpdatesByBusinessId(businessId)
            .asFlow()
            .mapToList(Dispatchers.Default)
            .map { list -> list.map { it.toDomain() } }

    /**
     * Runs [block] under the local write gate and retries with doubling delay
     * while the error reports a busy or locked SQLite database.
     */
    private suspend fun <T> retryOnSqliteBusy(
        operationName: String,
        entityId: String,
        maxAttempts: Int = 3,
        initialDelayMs: Long = 50L,
        block: suspend () -> DataResult<T>
    ): DataResult<T> {
        // With the defaults, busy errors on attempts 1 and 2 wait 50 ms and then 100 ms, and a
        // third busy result is returned without waiting.
        var attempt = 1
        var delayMs = initialDelayMs
        while (true) {
            val result = try {
                // The gate is held for a single attempt only, so the delay below runs outside the
                // lock and other writers can proceed meanwhile.
                LocalDbWriteGate.withLock(operationName, entityId) { block() }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so a cancelled coroutine stops instead of being turned
                // into Error and possibly retried.
                throw e
            } catch (e: Exception) {
                // Failures from the gate itself become Error too, so they pass through the same
                // busy check as errors from block.
                DataResult.Error(e.message.toString())
            }
            when (result) {
                is DataResult.Success -> return result
                is DataResult.Error -> {
                    // Matching is on message text, case-insensitive. Any other error, including a
                    // null message, ends the loop at once.
                    val isBusy = result.message?.contains("SQLITE_BUSY", ignoreCase = true) == true ||
                        result.message?.contains("database is locked", ignoreCase = true) == true
                    // A Success or non-busy Error from the first attempt returns without any
                    // delay.
                    if (!isBusy || attempt >= maxAttempts) return result
                    delay(delayMs)
                    attempt++
                    delayMs *= 2
                }
            }
        }
    }
}
