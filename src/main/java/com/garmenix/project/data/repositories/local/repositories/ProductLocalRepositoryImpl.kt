package com.garmenix.project.data.repositories.local.repositories

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import app.cash.sqldelight.coroutines.mapToOneOrNull
import com.garmenix.project.Logger
import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.data.mapper.toProductDomain
import com.garmenix.project.data.repositories.local.LocalDbWriteGate
import com.garmenix.project.database.ProductEntity
import com.garmenix.project.domain.models.supabase.inventory.BOMDomain
import com.garmenix.project.domain.models.supabase.inventory.DiscountPolicy
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.local.database.Database
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

class ProductLocalRepositoryImpl(
    driverFactory: DatabaseDriverFactory
) : ProductLocalRepository {
    /**
     * Created once per repository from the driver factory; every query and transaction below goes
     * through its dbQuery.
     */
    val database = Database(driverFactory)

    /**
     * The product row, discount policy and BOM are written in one transaction, so if any step
     * throws, all of them roll back. The message then becomes a DataResult.Error, which
     * retryOnSqliteBusy checks for busy markers.
     */
    override suspend fun insertProduct(product: ProductDomain) =
        retryOnSqliteBusy("ProductLocalRepositoryImpl.insertProduct", product.id) {
            withContext(Dispatchers.Default) {
                return@withContext try {
                    database.dbQuery.transaction {
                        database.dbQuery.insertProduct(product.toLocal())
                        persistDiscountPolicy(product)
                        persistBom(product)
                    }
                    DataResult.Success(true)
                } catch (e: Exception) {
                    DataResult.Error(e.message.toString())
                }
            }
        }

    /**
     * All products share one transaction, so one failing product rolls back the whole batch, and a
     * retry writes the whole list again. "bulk" stands in for a single entity id in the gate call.
     */
    override suspend fun insertProductsBatch(products: List<ProductDomain>) =
        retryOnSqliteBusy("ProductLocalRepositoryImpl.insertProductsBatch", entityId = "bulk") {
            withContext(Dispatchers.Default) {
                return@withContext try {
                    database.dbQuery.transaction {
                        products.forEach {
                            database.dbQuery.insertProduct(it.toLocal())
                            persistDiscountPolicy(it)
                            persistBom(it)
                        }
                    }
                    DataResult.Success(true)
                } catch (e: Exception) {
                    DataResult.Error(e.message.toString())
                }
            }
        }

    /**
     * Only the insert branch goes through retryOnSqliteBusy and the write gate. The update branch
     * runs the transaction directly and returns its first error.
     */
    override suspend fun updateProduct(product: ProductDomain) = withContext(Dispatchers.Default) {
        return@withContext try {
            // The existence check runs before and outside the transaction.
            val existingProduct = database.dbQuery.getProductById(product.id).executeAsOneOrNull()
            if (existingProduct == null) {
                insertProduct(product)
            } else {
                database.dbQuery.transaction {
                    database.dbQuery.updateProduct(product.toLocal())
                    persistDiscountPolicy(product)
                    persistBom(product)
                }
                DataResult.Success(true)
            }
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun getProductById(productId: String) = withContext(Dispatchers.Default) {
        try {
            // A missing row gives Success(null), not an error.
            val product = database.dbQuery.getProductById(productId).executeAsOneOrNull()
            DataResult.Success(product?.toDomainWithDiscountPolicy())
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun getProductsByBusinessId(businessId: String) = withContext(Dispatchers.Default) {
        try {
            val products = database.dbQuery.getProductsByBusinessId(businessId).executeAsList()
            // Logs how many products were read, to help trace what the business list returns.
            Logger.log(
                "ProductLocalRepository: getBusinessProducts($businessId) = ${products.size} products",
                "ProductLocalRepository"
            )
            DataResult.Success(products.map { it.toDomainWithDiscountPolicy() })
        } catch (e: Exception) {
            Logger.logError("ProductLocalRepository: getBusinessProducts($businessId) failed: ${e.message}", e)
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun getProductsByCategoryId(categoryId: String) = withContext(Dispatchers.Default) {
        try {
            val products = database.dbQuery.getProductsByCategoryId(categoryId).executeAsList()
            DataResult.Success(products.map { it.toDomainWithDiscountPolicy() })
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun getLowStockProducts(businessId: String) = withContext(Dispatchers.Default) {
        try {
            val products = database.dbQuery.getLowStockProducts(businessId).executeAsList()
            DataResult.Success(products.map { it.toDomainWithDiscountPolicy() })
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun deleteProduct(productId: String) =
        retryOnSqliteBusy("ProductLocalRepositoryImpl.deleteProduct", productId) {
            withContext(Dispatchers.Default) {
                return@withContext try {
                    // The affected row count is not checked, so deleting an id with no row still
                    // reports success.
                    database.dbQuery.deleteProduct(productId)
                    DataResult.Success(true)
                } catch (e: Exception) {
                    DataResult.Error(e.message.toString())
                }
            }
        }

    override suspend fun softDeleteProduct(productId: String, deletedAt: String) =
        retryOnSqliteBusy("ProductLocalRepositoryImpl.softDeleteProduct", productId) {
            withContext(Dispatchers.Default) {
                return@withContext try {
                    // The arguments follow the query's parameter order: the timestamp first, then
                    // the id.
                    database.dbQuery.softDeleteProduct(deletedAt, productId)
                    DataResult.Success(true)
                } catch (e: Exception) {
                    DataResult.Error(e.message.toString())
                }
            }
        }

    override suspend fun updateProductStock(productId: String, currentStock: Double, lastUpdated: String) =
        retryOnSqliteBusy("ProductLocalRepositoryImpl.updateProductStock", productId) {
            withContext(Dispatchers.Default) {
                return@withContext try {
                    // The arguments go in the order stock, timestamp, id, as the query expects.
                    database.dbQuery.updateProductStock(currentStock, lastUpdated, productId)
                    DataResult.Success(true)
                } catch (e: Exception) {
                    DataResult.Error(e.message.toString())
                }
            }
        }

    /**
     * The query emits again whenever SQLDelight reports a change to the tables it reads. The
     * discount and BOM lookups in the final map run in the collector's context, not on
     * Dispatchers.Default.
     */
    override fun observeProduct(productId: String): Flow<ProductDomain?> {
        return database.dbQuery
            .getProductById(productId)
            .asFlow()
            .mapToOneOrNull(Dispatchers.Default)
            .map { it?.toDomainWithDiscountPolicy() }
    }

    /**
     * Observes all products for [businessId]. The raw Flow is debounced at 80 ms so
     * back-to-back SQLDelight change notifications are coalesced into a single downstream
     * emission. The mapper is then applied once per coalesced batch.
     */
    override fun observeProductsByBusinessId(businessId: String): Flow<List<ProductDomain>> {
        // For example, three notifications within 80 ms produce one emission carrying the latest
        // list. The first distinctUntilChanged compares entity lists, so an unchanged list is not
        // mapped again. The second drops domain lists that equal the previous one.
        return database.dbQuery
            .getProductsByBusinessId(businessId)
            .asFlow()
            .mapToList(Dispatchers.Default)
            .debounce(80L)
            .distinctUntilChanged()
            .map { list -> list.map { it.toDomainWithDiscountPolicy() } }
            .distinctUntilChanged()
    }

    override fun observeLowStockProducts(businessId: String): Flow<List<ProductDomain>> {
        // This observer has no debounce or distinct filter, so each change notification maps the
        // whole list again.
        return database.dbQuery
            .getLowStockProducts(businessId)
            .asFlow()
            .mapToList(Dispatchers.Default)
            .map { list -> list.map { it.toDomainWithDiscountPolicy() } }
    }

    override suspend fun getUnsyncedProducts(businessId: String) = withContext(Dispatchers.Default) {
        try {
            // Each unsynced row is returned with its discount policy and BOM loaded, as the other
            // reads do.
            DataResult.Success(
                database.dbQuery.getUnsyncedProducts(businessId).executeAsList()
                    .map { it.toDomainWithDiscountPolicy() }
            )
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun markProductSynced(productId: String) =
        retryOnSqliteBusy("ProductLocalRepositoryImpl.markProductSynced", productId) {
            withContext(Dispatchers.Default) {
                return@withContext try {
                    database.dbQuery.markProductSynced(productId)
                    DataResult.Success(true)
                } catch (e: Exception) {
                    DataResult.Error(e.message.toString())
                }
            }
        }

    override suspend fun markProductSyncFailed(productId: String, error: String) =
        retryOnSqliteBusy("ProductLocalRepositoryImpl.markProductSyncFailed", productId) {
            withContext(Dispatchers.Default) {
                return@withContext try {
                    // The arguments go in the order error text, id, matching the query's
                    // parameters.
                    database.dbQuery.markProductSyncFailed(error, productId)
                    DataResult.Success(true)
                } catch (e: Exception) {
                    DataResult.Error(e.message.toString())
                }
            }
        }

    override suspend fun insertProductUnsynced(product: ProductDomain) =
        retryOnSqliteBusy("ProductLocalRepositoryImpl.insertProductUnsynced", product.id) {
            withContext(Dispatchers.Default) {
                return@withContext try {
                    database.dbQuery.transaction {
                        // is_synced is forced to 0, so the row is stored as not synced whatever
                        // flag the domain object carries.
                        database.dbQuery.insertProduct(product.toLocal().copy(is_synced = 0L))
                        persistDiscountPolicy(product)
                        persistBom(product)
                    }
                    DataResult.Success(true)
                } catch (e: Exception) {
                    DataResult.Error(e.message.toString())
                }
            }
        }

    /**
     * Updates the local favorite flag of a product.
     */
    override suspend fun updateProductFavorite(productId: String, isFavorite: Boolean) =
        retryOnSqliteBusy("ProductLocalRepositoryImpl.updateProductFavorite", productId) {
            withContext(Dispatchers.Default) {
                return@withContext try {
                    // SQLite stores the boolean as an integer: 1 for true, 0 for false.
                    database.dbQuery.updateProductFavorite(
                        if (isFavorite) 1L else 0L,
                        productId
                    )
                    DataResult.Success(true)
                } catch (e: Exception) {
                    DataResult.Error(e.message.toString())
                }
            }
        }

    /**
     * Updates the local stock-alert mute flag of a product, symmetric with [updateProductFavorite].
     */
    override suspend fun updateProductStockAlertsMuted(productId: String, muted: Boolean) =
        retryOnSqliteBusy("ProductLocalRepositoryImpl.updateProductStockAlertsMuted", productId) {
            withContext(Dispatchers.Default) {
                return@withContext try {
                    // The flag is encoded as 1 or 0, the same way as the favorite flag.
                    database.dbQuery.updateProductStockAlertsMuted(
                        if (muted) 1L else 0L,
                        productId
                    )
                    DataResult.Success(true)
                } catch (e: Exception) {
                    DataResult.Error(e.message.toString())
                }
            }
        }

    // Runs the block under the write gate and retries with doubling delay while SQLite reports busy/locked.
    private suspend fun <T> retryOnSqliteBusy(
        operation: String,
        entityId: String,
        maxAttempts: Int = 3,
        initialDelayMs: Long = 50L,
        block: suspend () -> DataResult<T>
    ): DataResult<T> {
        // With the defaults, a busy error on attempt 1 waits 50 ms, on attempt 2 waits 100 ms, and
        // on attempt 3 is returned. That makes three tries and 150 ms of waiting at most.
        var attempt = 1
        var delayMs = initialDelayMs
        while (true) {
            val result = try {
                // The gate encloses the whole block, including its dispatcher switch. The delay
                // below runs outside this withLock call.
                LocalDbWriteGate.withLock(operation, entityId) { block() }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Other exceptions from the block become errors too, so their messages are also
                // checked for busy or locked markers below. Cancellation, including the gate's own
                // timeout, is rethrown above.
                DataResult.Error(e.message.toString())
            }
            when (result) {
                is DataResult.Success -> return result
                is DataResult.Error -> {
                    // orEmpty lets a missing message count as not transient instead of failing.
                    val msg = result.message.orEmpty()
                    // Both markers are matched ignoring case. Any other error is returned at once,
                    // with no retry.
                    val transient = msg.contains("SQLITE_BUSY", true) || msg.contains("database is locked", true)
                    if (transient && attempt < maxAttempts) {
                        delay(delayMs)
                        attempt++
                        delayMs *= 2
                        continue
                    }
                    return result
                }
            }
        }
    }

    // The bill of materials is kept on the device under the product's id.
    private fun ProductEntity.toDomainWithDiscountPolicy() =
        toProductDomain(loadDiscountPolicy(id)).copy(bom = loadBom(id))

    /**
     * BOM items are stored under the product's id as their BOM id. No items gives null, and the
     * business id is taken from the first item.
     */
    private fun loadBom(productId: String): BOMDomain? =
        database.dbQuery.getBOMItemsByBOMId(productId).executeAsList().takeIf { it.isNotEmpty() }
            ?.let { items -> BOMDomain(productId, items.first().businessId, items.map { it.toDomain() }) }

    /** A product without a BOM (as the backend sends it) leaves the stored one in place. */
    private fun persistBom(product: ProductDomain) {
        // Returning here keeps the stored BOM untouched when the product carries none.
        val bom = product.bom ?: return
        // Deleting the old BOM before inserting makes the write replace the full component list
        // instead of merging with it.
        database.dbQuery.deleteBOM(product.id)
        database.dbQuery.insertBOM(BOMDomain(product.id, product.businessId).toLocal())
        // A blank component id becomes "<productId>-<index>", so the third item of product "p1"
        // gets "p1-2". businessId and bomId are always overwritten with the product's values.
        bom.components.forEachIndexed { i, item ->
            database.dbQuery.insertBOMItem(
                item.copy(id = item.id.ifBlank { "${product.id}-$i" }, businessId = product.businessId, bomId = product.id).toLocal()
            )
        }
    }

    /**
     * A missing row reads back as the default DiscountPolicy(). That is also the value
     * persistDiscountPolicy treats as "no policy", so a product saved with the default policy
     * loads back unchanged.
     */
    private fun loadDiscountPolicy(productId: String): DiscountPolicy {
        return database.dbQuery.getDiscountPolicyByProductId(productId).executeAsOneOrNull()?.toDomain()
            ?: DiscountPolicy()
    }

    /**
     * Runs inside the callers' transactions. A default policy clears any stored row, and any other
     * policy is written with insertDiscountPolicy.
     */
    internal fun persistDiscountPolicy(product: ProductDomain) {
        // The existing row is only used to find the discount id to delete.
        val existing = database.dbQuery.getDiscountPolicyByProductId(product.id).executeAsOneOrNull()
        if (product.discountPolicy == DiscountPolicy()) {
            existing?.let { database.dbQuery.deleteDiscountPolicy(it.discountId) }
        } else {
            database.dbQuery.insertDiscountPolicy(product.discountPolicy.toLocal())
        }
    }
}
