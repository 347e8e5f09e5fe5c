package com.garmenix.project.data.repositories.local.repositories

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import com.garmenix.project.Logger
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.IO
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield

private const val TAG = "ProductLocalRepository"

class ProductLocalRepositoryImpl() : ProductLocalRepository {
    val database = DatabaseProvider.getDatabase()

    // Runs the block again for as long as SQLite reports the database as busy
    private suspend fun <T> retryOnSqliteBusy(block: suspend () -> T): T {
        // Loops until the block returns or fails with something other than a busy database. There
        // is no retry count or delay; yield() lets other coroutines run between attempts, and it
        // throws if this coroutine is cancelled, which ends the loop.
        while (true) {
            val result = suspend { block() }
            try {
                return result()
            } catch (e: Exception) {
                // A busy database is recognised only by "SQLITE_BUSY" in the message. Any other
                // error, or an exception with no message, is rethrown at once.
                if (e.message?.contains("SQLITE_BUSY") != true) throw e
                yield()
            }
        }
    }

    override suspend fun insertProduct(product: ProductDomain) {
        retryOnSqliteBusy {
            // This sits inside the retry, so it is logged again on every busy retry.
            Logger.log("ProductLocalRepository: insertProduct id=${product.id} image=${product.image}", TAG)
            // SQLite has no boolean column, so the flags are written as 1L or 0L.
            database.dbQuery.insertProduct(
                id = product.id,
                business_id = product.business_id,
                name = product.name,
                description = product.description,
                price_sale = product.price_sale,
                currency = product.currency,
                type = product.type.value,
                stock = product.stock,
                current_stock = product.current_stock,
                threshold_stock = product.threshold_stock,
                cost_price = product.cost_price,
                is_favorite = if (product.isFavorite) 1L else 0L,
                stock_alerts_muted = if (product.stock_alerts_muted) 1L else 0L,
                image = product.image,
                deleted_at = product.deleted_at,
                _created_at = product._created_at,
                _updated_at = product._updated_at,
                is_synced = product.isSynced.toLong()
            )
        }
    }

    override suspend fun insertAllProducts(products: List<ProductDomain>) {
        // All rows go in one transaction, so the batch is written entirely or not at all. There is
        // no busy retry here, and errors reach the caller.
        database.dbQuery.transaction {
            products.forEach { product ->
                database.dbQuery.insertProduct(
                    id = product.id,
                    business_id = product.business_id,
                    name = product.name,
                    description = product.description,
                    price_sale = product.price_sale,
                    currency = product.currency,
                    type = product.type.value,
                    stock = product.stock,
                    current_stock = product.current_stock,
                    threshold_stock = product.threshold_stock,
                    cost_price = product.cost_price,
                    is_favorite = if (product.isFavorite) 1L else 0L,
                    stock_alerts_muted = if (product.stock_alerts_muted) 1L else 0L,
                    image = product.image,
                    deleted_at = product.deleted_at,
                    _created_at = product._created_at,
                    _updated_at = product._updated_at,
                    is_synced = product.isSynced.toLong()
                )
            }
        }
    }

    override suspend fun updateProduct(product: ProductDomain): DataResult<Boolean> =
        withContext(Dispatchers.IO) {
            try {
                Logger.log("ProductLocalRepository: updateProduct id=${product.id} image=${product.image}", TAG)
                // The update goes through insertProduct and gets its busy retry. Any other failure
                // becomes DataResult.Error.
                insertProduct(product)
                DataResult.Success(true)
            } catch (e: Exception) {
                // If the exception has no message, this gives the text "null".
                DataResult.Error(e.message.toString())
            }
        }

    override suspend fun updateProductFavorite(
        isFavorite: Boolean,
        productId: String
    ): DataResult<Boolean> = retryOnSqliteBusy {
        withContext(Dispatchers.IO) {
            try {
                database.dbQuery.updateProductFavorite(
                    is_favorite = if (isFavorite) 1L else 0L,
                    id = productId
                )
                DataResult.Success(true)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }
    }

    /**
     * The row is kept and only deleted_at is set.
     */
    override suspend fun softDeleteProduct(
        deletedAt: String,
        productId: String
    ): DataResult<Boolean> = retryOnSqliteBusy {
        withContext(Dispatchers.IO) {
            try {
                database.dbQuery.softDeleteProduct(
                    deleted_at = deletedAt,
                    id = productId
                )
                DataResult.Success(true)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }
    }

    /**
     * Both current_stock and _updated_at are written in one call.
     */
    override suspend fun updateProductStock(
        currentStock: Double,
        lastUpdated: String,
        productId: String
    ): DataResult<Boolean> = retryOnSqliteBusy {
        withContext(Dispatchers.IO) {
            try {
                database.dbQuery.updateProductStock(
                    current_stock = currentStock,
                    _updated_at = lastUpdated,
                    id = productId
                )
                DataResult.Success(true)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }
    }

    override suspend fun updateProductStockAlertsMuted(
        muted: Boolean,
        productId: String
    ): DataResult<Boolean> = retryOnSqliteBusy {
        withContext(Dispatchers.IO) {
            try {
                database.dbQuery.updateProductStockAlertsMuted(
                    stock_alerts_muted = if (muted) 1L else 0L,
                    id = productId
                )
                DataResult.Success(true)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }
    }

    /**
     * asFlow emits again whenever SQLDelight reports a change to the queried tables. Each emission
     * re-runs the query on Dispatchers.Default and maps every row to a domain model.
     */
    override fun observeProductsByBusinessId(businessId: String): Flow<List<ProductDomain>> {
        return database.dbQuery.getProductsByBusinessId(businessId)
            .asFlow()
            .mapToList(Dispatchers.Default)
            .map { products -> products.map { product -> DataMapperLocal.mapToProductDomain(product) } }
    }

    override fun getAllProducts(): Flow<List<ProductDomain>> {
        return database.dbQuery.getAllProducts()
            .asFlow()
            .mapToList(Dispatchers.Default)
            .map { list ->
                list.map { product -> DataMapperLocal.mapToProductDomain(product) }
            }
    }
}
