package com.garmenix.project.data.repositories.local.repositories

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import com.garmenix.project.Logger
import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.domain.models.supabase.inventory.ProductVariantDomain
import com.garmenix.project.domain.repositories.sqldelight.ProductVariantLocalRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.local.database.Database
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * SQLDelight-backed implementation of [ProductVariantLocalRepository].
 *
 * - `withContext(Dispatchers.Default)` on every method
 * - `retryOnSqliteBusy` wrapping write operations
 * - Returns [DataResult] (never throws)
 */
class ProductVariantLocalRepositoryImpl(
    driverFactory: DatabaseDriverFactory
) : ProductVariantLocalRepository {

    /**
     * Built once per repository instance from the injected driver factory, and shared by every
     * method through its dbQuery.
     */
    private val database = Database(driverFactory)

    companion object {
        // Used only by the log call in insertVariant; no other method logs.
        private const val TAG = "ProductVariantRepo"
    }

    // ─── Writes ───────────────────────────────────────────────────────────────

    override suspend fun insertVariant(variant: ProductVariantDomain): DataResult<Boolean> =
        retryOnSqliteBusy(operationName = "ProductVariantLocalRepositoryImpl.insertVariant", itemId = variant.id) {
            // Because the catch below turns any exception into DataResult.Error, retryOnSqliteBusy
            // receives a returned value from this block, never a thrown exception.
            withContext(Dispatchers.Default) {
                try {
                    Logger.log("ProductVariantRepo.insertVariant id=${variant.id} parent=${variant.parentProductId}", TAG)
                    database.dbQuery.insertProductVariant(variant.toLocal())
                    DataResult.Success(true)
                } catch (e: Exception) {
                    // A null exception message becomes the literal text "null" through toString(),
                    // so the error string is never null.
                    DataResult.Error(e.message.toString())
                }
            }
        }

    /**
     * All variants are written in one transaction, unlike repeated insertVariant calls, and no
     * per-item log line is written.
     */
    override suspend fun insertVariants(variants: List<ProductVariantDomain>): DataResult<Boolean> =
        retryOnSqliteBusy(operationName = "ProductVariantLocalRepositoryImpl.insertVariants", itemId = "bulk") {
            withContext(Dispatchers.Default) {
                try {
                    // If any insert throws, SQLDelight rolls back the whole transaction, so either
                    // all rows are written or none are. An empty list opens and commits an empty
                    // transaction and still returns Success(true).
                    database.dbQuery.transaction {
                        // The is_synced value is whatever toLocal produces, which is the
                        // difference from insertVariantsSynced.
                        variants.forEach { database.dbQuery.insertProductVariant(it.toLocal()) }
                    }
                    DataResult.Success(true)
                } catch (e: Exception) {
                    DataResult.Error(e.message.toString())
                }
            }
        }

    /**
     * Same transactional bulk insert as insertVariants, but for rows that already match the remote
     * copy.
     */
    override suspend fun insertVariantsSynced(variants: List<ProductVariantDomain>): DataResult<Boolean> =
        retryOnSqliteBusy(operationName = "ProductVariantLocalRepositoryImpl.insertVariantsSynced", itemId = "bulk") {
            withContext(Dispatchers.Default) {
                try {
                    database.dbQuery.transaction {
                        variants.forEach { variant ->
                            database.dbQuery.insertProductVariant(variant.toLocal().copy(is_synced = 1L))
                        }
                    }
                    DataResult.Success(true)
                } catch (e: Exception) {
                    DataResult.Error(e.message.toString())
                }
            }
        }

    /**
     * Only stock and updatedAt are changed; an id with no matching row updates nothing and still
     * returns Success(true).
     */
    override suspend fun updateVariantStock(
        variantId: String, stock: Double, updatedAt: String
    ): DataResult<Boolean> =
        retryOnSqliteBusy(operationName = "ProductVariantLocalRepositoryImpl.updateVariantStock", itemId = variantId) {
            withContext(Dispatchers.Default) {
                try {
                    // The arguments are positional and follow the generated query's parameter
                    // order, so reordering them would bind stock, timestamp and id to the wrong
                    // columns.
                    database.dbQuery.updateVariantStock(stock, updatedAt, variantId)
                    DataResult.Success(true)
                } catch (e: Exception) {
                    DataResult.Error(e.message.toString())
                }
            }
        }

    /**
     * Removes every variant whose parent is productId. This calls a different query from
     * softDeleteVariant.
     */
    override suspend fun deleteVariantsForProduct(productId: String): DataResult<Boolean> =
        retryOnSqliteBusy(operationName = "ProductVariantLocalRepositoryImpl.deleteVariantsForProduct", itemId = productId) {
            withContext(Dispatchers.Default) {
                try {
                    database.dbQuery.deleteVariantsForProduct(productId)
                    DataResult.Success(true)
                } catch (e: Exception) {
                    DataResult.Error(e.message.toString())
                }
            }
        }

    /**
     * Removes a single variant by its own id.
     */
    override suspend fun deleteVariant(variantId: String): DataResult<Boolean> =
        retryOnSqliteBusy(operationName = "ProductVariantLocalRepositoryImpl.deleteVariant", itemId = variantId) {
            withContext(Dispatchers.Default) {
                try {
                    database.dbQuery.deleteVariant(variantId)
                    DataResult.Success(true)
                } catch (e: Exception) {
                    DataResult.Error(e.message.toString())
                }
            }
        }

    // ─── Reads (one-shot) ─────────────────────────────────────────────────────

    override suspend fun getVariantsByProductId(productId: String): DataResult<List<ProductVariantDomain>> =
        withContext(Dispatchers.Default) {
            // Reads run without retryOnSqliteBusy, so a busy database error comes back as
            // DataResult.Error on the first attempt.
            try {
                // executeAsList yields an empty list when nothing matches, so "no variants" is
                // Success(emptyList()), not an error.
                DataResult.Success(
                    database.dbQuery.getVariantsByParentId(productId)
                        .executeAsList()
                        .map { it.toDomain() }
                )
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    override suspend fun getVariantsByBusinessId(businessId: String): DataResult<List<ProductVariantDomain>> =
        withContext(Dispatchers.Default) {
            // Same shape as getVariantsByProductId, filtered by business through the
            // getVariantsByBusinessId query.
            try {
                DataResult.Success(
                    database.dbQuery.getVariantsByBusinessId(businessId)
                        .executeAsList()
                        .map { it.toDomain() }
                )
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    override suspend fun getVariantById(variantId: String): DataResult<ProductVariantDomain?> =
        withContext(Dispatchers.Default) {
            try {
                // executeAsOneOrNull returns null for no match and throws if the query returns
                // more than one row. That throw is caught below as Error.
                val row = database.dbQuery.getVariantById(variantId).executeAsOneOrNull()
                // Success(null) means "not found" and is kept distinct from a failed read.
                DataResult.Success(row?.toDomain())
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    // ─── Sync Management ──────────────────────────────────────────────────────

    override suspend fun getUnsyncedVariants(businessId: String): DataResult<List<ProductVariantDomain>> =
        withContext(Dispatchers.Default) {
            // The filter that decides which rows count as unsynced lives in the
            // getUnsyncedVariants query; this method only maps the rows it returns.
            try {
                DataResult.Success(
                    database.dbQuery.getUnsyncedVariants(businessId)
                        .executeAsList()
                        .map { it.toDomain() }
                )
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    override suspend fun markVariantSynced(variantId: String): DataResult<Boolean> =
        retryOnSqliteBusy(operationName = "ProductVariantLocalRepositoryImpl.markVariantSynced", itemId = variantId) {
            // Meant for after a successful remote push of this variant; the flag change itself is
            // done by the markVariantSynced query.
            withContext(Dispatchers.Default) {
                try {
                    database.dbQuery.markVariantSynced(variantId)
                    DataResult.Success(true)
                } catch (e: Exception) {
                    DataResult.Error(e.message.toString())
                }
            }
        }

    override suspend fun markVariantSyncFailed(variantId: String, error: String): DataResult<Boolean> =
        retryOnSqliteBusy(operationName = "ProductVariantLocalRepositoryImpl.markVariantSyncFailed", itemId = variantId) {
            withContext(Dispatchers.Default) {
                try {
                    // Named arguments bind the caller's error text to syncError and variantId to
                    // id, so the two strings cannot be swapped by position.
                    database.dbQuery.markVariantSyncFailed(
                        syncError = error,
                        id = variantId
                    )
                    DataResult.Success(true)
                } catch (e: Exception) {
                    DataResult.Error(e.message.toString())
                }
            }
        }

    // ─── Soft Delete ──────────────────────────────────────────────────────────

    override suspend fun softDeleteVariant(variantId: String): DataResult<Boolean> =
        retryOnSqliteBusy(operationName = "ProductVariantLocalRepositoryImpl.softDeleteVariant", itemId = variantId) {
            // Calls the softDeleteVariant query, which is separate from the deleteVariant query
            // above.
            withContext(Dispatchers.Default) {
                try {
                    database.dbQuery.softDeleteVariant(variantId)
                    DataResult.Success(true)
                } catch (e: Exception) {
                    DataResult.Error(e.message.toString())
                }
            }
        }

    // ─── Reactive Queries ─────────────────────────────────────────────────────

    override fun observeVariantsByProductId(productId: String): Flow<List<ProductVariantDomain>> =
        database.dbQuery.observeVariantsByParentId(productId)
            .asFlow()
            .mapToList(Dispatchers.Default)
            .map { rows -> rows.map { it.toDomain() } }
}
