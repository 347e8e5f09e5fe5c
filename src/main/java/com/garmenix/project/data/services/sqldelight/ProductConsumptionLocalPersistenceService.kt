/*
 * Records a product stock deduction for an order line in the local SQLite database and returns the
 * matching stock update record. persistProductConsumption builds the update on
 * Dispatchers.Default, then writes the new stock, an optional synced flag and the update row
 * inside LocalDbWriteGate.withLock. The whole build-and-write step runs through retryOnSqliteBusy,
 * which reruns it when SQLite reports the database as busy or locked.
 */
package com.garmenix.project.data.services.sqldelight

import com.garmenix.project.Logger
import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.data.repositories.local.LocalDbWriteGate
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductUpdateDomain
import com.garmenix.project.domain.models.supabase.inventory.UpdateType
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.deterministicUuid
import com.garmenix.project.sources.local.database.Database
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

private const val TAG = "ProductConsumptionLocalPersistenceService"

class ProductConsumptionLocalPersistenceService(
    driverFactory: DatabaseDriverFactory
) {
    /**
     * Created once per service instance and shared by every call.
     */
    private val database = Database(driverFactory)

    /**
     * The caller supplies previousQuantity and updatedStock, and they are stored as given. For
     * example, deducting 2 from 10 gives quantityChange -2, previousQuantity 10 and totalQuantity
     * equal to whatever updatedStock was passed, since nothing here checks that it equals 8.
     */
    suspend fun persistProductConsumption(
        order: OrderDomain,
        lineKey: String,
        product: ProductDomain,
        quantityToDeduct: Double,
        previousQuantity: Double,
        updatedStock: Double,
        updateTime: Instant,
        synced: Boolean,
        variantId: String? = null,
        variantLabel: String? = null,
        reason: String = "Order deduction"
    ): DataResult<ProductUpdateDomain> = retryOnSqliteBusy(
        operationName = "ProductConsumptionLocalPersistenceService.persistProductConsumption",
        entityId = product.id
    ){
        withContext(Dispatchers.Default) {
            // The id comes from deterministicUuid with the "stock-sale" prefix, the order id and
            // lineKey, not from a random value. The user on the order is recorded as both userId
            // and updatedBy.
            val updateDomain = ProductUpdateDomain(
                id = deterministicUuid("stock-sale", order.orderId, lineKey),
                businessId = order.businessId,
                productId = product.id,
                userId = order.userId,
                updatedBy = order.userId,
                name = product.name,
                quantityChange = -quantityToDeduct,
                totalQuantity = updatedStock,
                createdAt = updateTime,
                updateTime = updateTime,
                updateType = UpdateType.QUANTITY_USED,
                previousQuantity = previousQuantity,
                reason = reason,
                variantId = variantId,
                variantLabel = variantLabel
            )

            LocalDbWriteGate.withLock(
                operationName = "ProductConsumptionLocalPersistenceService.persistProductConsumption",
                entityId = product.id
            ) {
                // The product's stored quantity is overwritten with updatedStock, and lastUpdated
                // is set to the Instant's string form.
                database.dbQuery.updateProductStock(
                    quantity = updatedStock,
                    lastUpdated = updateTime.toString(),
                    productId = product.id
                )
                // The product row is flagged as synced only when the caller passes synced = true.
                // Otherwise its sync flag is left unchanged.
                if (synced) {
                    database.dbQuery.markProductSynced(product.id)
                }
                // The stored row gets no createdAt (0), so it is dated by its updateTime, which the
                // returned domain object keeps too.
                database.dbQuery.insertProductUpdate(updateDomain.toLocal().copy(createdAt = null))
                Logger.log(
                    "ProductConsumptionLocalPersistenceService: persisted ProductUpdateDomain id=${updateDomain.id} productId=${product.id} orderId=${order.orderId} quantityChange=${updateDomain.quantityChange} previousQuantity=$previousQuantity totalQuantity=$updatedStock updateTime=$updateTime",
                    TAG
                )
            }

            // This point is reached only if no write threw. An exception from any write propagates
            // to retryOnSqliteBusy, which turns it into an Error.
            DataResult.Success(updateDomain)
        }
    }

    // Retries the block with a doubling delay while SQLite reports the database as busy or locked.
    private suspend fun <T> retryOnSqliteBusy(
        operationName: String,
        entityId: String,
        maxAttempts: Int = 3,
        initialDelayMs: Long = 50L,
        block: suspend () -> DataResult<T>
    ): DataResult<T> {
        var attempt = 1
        var currentDelay = initialDelayMs

        while (true) {
            // Exceptions are converted to DataResult.Error so that thrown failures and returned
            // errors share the same retry check. A null exception message becomes the text "null".
            val result = try {
                block()
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that a cancelled coroutine stops instead of being
                // reported as an Error or retried.
                throw e
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }

            when (result) {
                is DataResult.Success -> return result
                is DataResult.Error -> {
                    val message = result.message.orEmpty()
                    // The match is made on message text only, ignoring case. Any other error is
                    // returned at once.
                    val shouldRetry = message.contains("SQLITE_BUSY", ignoreCase = true) ||
                        message.contains("database is locked", ignoreCase = true)

                    // With the defaults, the block runs at most 3 times, waiting 50 ms and then
                    // 100 ms between attempts. The last busy error is returned as is.
                    if (!shouldRetry || attempt >= maxAttempts) {
                        return result
                    }

                    delay(currentDelay.milliseconds)
                }
            }

            // Reached only after a retryable error and its delay, so the attempt count and the
            // wait grow together.
            attempt++
            currentDelay *= 2
        }
    }
}
