package com.garmenix.project.data.repositories.local.repositories

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.domain.models.supabase.inventory.StockAdjustmentRequestDomain
import com.garmenix.project.domain.repositories.sqldelight.StockAdjustmentRequestLocalRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.local.database.Database
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

/**
 * Repositorio local de solicitudes de ajuste de stock usando SQLDelight.
 */
class StockAdjustmentRequestLocalRepositoryImpl(
    driverFactory: DatabaseDriverFactory
) : StockAdjustmentRequestLocalRepository {

    /**
     * Each repository instance creates its own Database when it is constructed, and every query
     * below uses its dbQuery.
     */
    private val database = Database(driverFactory)

    override suspend fun insertStockAdjustmentRequest(
        request: StockAdjustmentRequestDomain
    ): DataResult<Boolean> {
        return withContext(Dispatchers.Default) {
            try {
                database.dbQuery.insertStockAdjustmentRequest(request.toLocal())
                DataResult.Success(true)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }
    }

    override suspend fun getStockAdjustmentRequestsByBusinessId(
        businessId: String
    ): DataResult<List<StockAdjustmentRequestDomain>> {
        return withContext(Dispatchers.Default) {
            try {
                // executeAsList runs the query once. If no rows match, the result is Success with
                // an empty list rather than an Error.
                val requests = database.dbQuery.getStockAdjustmentRequestsByBusinessId(businessId)
                    .executeAsList()
                DataResult.Success(requests.map { it.toDomain() })
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }
    }

    override fun observeStockAdjustmentRequestsByBusinessId(
        businessId: String
    ): Flow<List<StockAdjustmentRequestDomain>> {
        // Unlike the suspend read, this Flow does not wrap failures in DataResult. A query or
        // mapping exception reaches the collector as a thrown exception.
        return database.dbQuery.getStockAdjustmentRequestsByBusinessId(businessId)
            .asFlow()
            .mapToList(Dispatchers.Default)
            .map { requests -> requests.map { it.toDomain() } }
    }
}
