/*
 * Stores product batches in a local SQLDelight database. Domain batches are mapped to local rows
 * on write and mapped back on read. Every suspend call moves to Dispatchers.Default and catches
 * exceptions, so failures come back as DataResult.Error with the exception message instead of
 * being thrown. insertProductBatchUnsynced forces is_synced to 0, and the unsynced, mark-synced
 * and mark-failed queries read or update the sync columns. Only the bulk insert takes
 * LocalDbWriteGate; the other writes go straight to the database.
 */
package com.garmenix.project.data.repositories.local.repositories

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.data.repositories.local.LocalDbWriteGate
import com.garmenix.project.domain.models.supabase.inventory.ProductBatchDomain
import com.garmenix.project.domain.repositories.sqldelight.ProductBatchLocalRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.local.database.Database
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class ProductBatchLocalRepositoryImpl(
    driverFactory: DatabaseDriverFactory
) : ProductBatchLocalRepository {

    /**
     * Created once for each repository instance and shared by all its methods.
     */
    val database = Database(driverFactory)

    override suspend fun insertProductBatch(batch: ProductBatchDomain): DataResult<Boolean> =
        withContext(Dispatchers.Default) {
            try {
                database.dbQuery.insertProductBatch(batch.toLocal())
                DataResult.Success(true)
            } catch (e: Exception) {
                // When the exception has no message, toString() on the null gives the text "null",
                // so the Error always carries a string.
                DataResult.Error(e.message.toString())
            }
        }

    override suspend fun insertProductBatchesBatch(batches: List<ProductBatchDomain>): DataResult<Boolean> =
        LocalDbWriteGate.withLock("ProductBatchLocalRepositoryImpl.insertProductBatchesBatch", "bulk") {
            withContext(Dispatchers.Default) {
                try {
                    // Deduplicate by batch id, then write in chunks of 250, one transaction per chunk
                    batches
                        .distinctBy { it.batchId }
                        .chunked(250)
                        .forEach { chunk ->
                            database.dbQuery.transaction {
                                // distinctBy keeps the first batch seen for each id. For example,
                                // 600 batches with 10 repeated ids leave 590, written as chunks of
                                // 250, 250 and 90 in three transactions. If a chunk throws, only
                                // that chunk rolls back: earlier chunks stay committed, and the
                                // method still returns Error.
                                chunk.forEach { batch ->
                                    database.dbQuery.insertProductBatch(batch.toLocal())
                                }
                            }
                        }
                    DataResult.Success(true)
                } catch (e: Exception) {
                    DataResult.Error(e.message.toString())
                }
            }
        }

    override suspend fun insertProductBatchUnsynced(batch: ProductBatchDomain): DataResult<Boolean> =
        withContext(Dispatchers.Default) {
            try {
                // copy replaces whatever is_synced value toLocal produced with 0 before the row is
                // inserted.
                database.dbQuery.insertProductBatch(
                    batch.toLocal().copy(
                        is_synced = 0L
                    )
                )
                DataResult.Success(true)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    override suspend fun updateBatchQuantity(
        batchId: String,
        remainingQuantity: Double,
        updateAt: String
    ): DataResult<Boolean> =
        withContext(Dispatchers.Default) {
            try {
                // The arguments follow the generated query's parameter order (quantity, timestamp,
                // id), not this method's order.
                database.dbQuery.updateBatchQuantity(remainingQuantity, updateAt, batchId)
                DataResult.Success(true)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    override suspend fun getBatchesByProductId(productId: String): DataResult<List<ProductBatchDomain>> =
        withContext(Dispatchers.Default) {
            try {
                // executeAsList runs the query once; when no rows match, the result is Success
                // with an empty list, not an Error.
                val batches = database.dbQuery.getBatchesByProductId(productId).executeAsList()
                DataResult.Success(batches.map { it.toDomain() })
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    override suspend fun getBatchesByBusinessId(businessId: String): DataResult<List<ProductBatchDomain>> =
        withContext(Dispatchers.Default) {
            try {
                val batches = database.dbQuery.getBatchesByBusinessId(businessId).executeAsList()
                DataResult.Success(batches.map { it.toDomain() })
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    override suspend fun getUnsyncedBatches(businessId: String): DataResult<List<ProductBatchDomain>> =
        withContext(Dispatchers.Default) {
            try {
                val batches = database.dbQuery.getUnsyncedProductBatches(businessId).executeAsList()
                DataResult.Success(batches.map { it.toDomain() })
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    override suspend fun markBatchSynced(batchId: String): DataResult<Boolean> =
        withContext(Dispatchers.Default) {
            try {
                database.dbQuery.markProductBatchSynced(batchId)
                DataResult.Success(true)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    override suspend fun markBatchSyncFailed(batchId: String, error: String): DataResult<Boolean> =
        withContext(Dispatchers.Default) {
            try {
                // The error text comes before the id here as well, matching the query's parameter
                // order.
                database.dbQuery.markProductBatchSyncFailed(error, batchId)
                DataResult.Success(true)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    /**
     * This call is not wrapped in try/catch, so query or mapping errors reach the collector. The
     * query runs again, on Dispatchers.Default, each time SQLDelight reports a change to the
     * tables it reads.
     */
    override fun observeBatchesByProductId(productId: String): Flow<List<ProductBatchDomain>> {
        return database.dbQuery.getBatchesByProductId(productId)
            .asFlow()
            .mapToList(Dispatchers.Default)
            .map { it.map { item -> item.toDomain() } }
    }
}
