package com.garmenix.project.data.repositories.local.repositories

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.domain.models.supabase.StockMovementDomain
import com.garmenix.project.domain.repositories.sqldelight.StockMovementLocalRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.local.database.Database
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class StockMovementLocalRepositoryImpl(
    driverFactory: DatabaseDriverFactory
) : StockMovementLocalRepository {

    /**
     * Built once per repository instance from the driver factory, and every query in this class
     * goes through its dbQuery.
     */
    val database = Database(driverFactory)

    /**
     * Succeeds with true whenever the insert does not throw, and no row count is checked here.
     */
    override suspend fun insertStockMovement(stockMovement: StockMovementDomain): DataResult<Boolean> {
        return withContext(Dispatchers.Default) {
            try {
                database.dbQuery.insertStockMovement(stockMovement.toLocal())
                DataResult.Success(true)
            } catch (e: Exception) {
                // A null exception message becomes the text "null" through Kotlin's toString on a
                // nullable value.
                DataResult.Error(e.message.toString())
            }
        }
    }

    override suspend fun getStockMovementById(movementId: String): DataResult<StockMovementDomain?> {
        return withContext(Dispatchers.Default) {
            try {
                // executeAsOneOrNull gives null when no row matches, which is returned as
                // Success(null). It throws when more than one row matches, which the catch turns
                // into an Error.
                val movement = database.dbQuery.getStockMovementById(movementId)
                    .executeAsOneOrNull()
                    ?.toDomain()
                DataResult.Success(movement)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }
    }

    override suspend fun getStockMovementsByBusinessId(businessId: String): DataResult<List<StockMovementDomain>> {
        return withContext(Dispatchers.Default) {
            try {
                // A query with no matching rows gives Success with an empty list, not an Error.
                val movements = database.dbQuery.getStockMovementsByBusinessId(businessId)
                    .executeAsList()
                    .map { it.toDomain() }
                DataResult.Success(movements)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }
    }

    override suspend fun getStockMovementsByInventoryId(inventoryId: String): DataResult<List<StockMovementDomain>> {
        return withContext(Dispatchers.Default) {
            try {
                val movements = database.dbQuery.getStockMovementsByInventoryId(inventoryId)
                    .executeAsList()
                    .map { it.toDomain() }
                DataResult.Success(movements)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }
    }

    override suspend fun getStockMovementsByType(businessId: String, type: String): DataResult<List<StockMovementDomain>> {
        return withContext(Dispatchers.Default) {
            try {
                val movements = database.dbQuery.getStockMovementsByType(businessId, type)
                    .executeAsList()
                    .map { it.toDomain() }
                DataResult.Success(movements)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }
    }

    override suspend fun deleteStockMovement(movementId: String): DataResult<Boolean> {
        return withContext(Dispatchers.Default) {
            try {
                // Success(true) follows any call that does not throw, whether or not a row with
                // this id existed.
                database.dbQuery.deleteStockMovement(movementId)
                DataResult.Success(true)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }
    }

    /**
     * Errors here are not wrapped in DataResult and reach the Flow's collector instead. mapToList
     * runs the query on Dispatchers.Default each time asFlow emits.
     */
    override fun observeStockMovementsByBusinessId(businessId: String): Flow<List<StockMovementDomain>> {
        return database.dbQuery.getStockMovementsByBusinessId(businessId)
            .asFlow()
            .mapToList(Dispatchers.Default)
            .map { list -> list.map { it.toDomain() } }
    }

    override fun observeStockMovementsByInventoryId(inventoryId: String): Flow<List<StockMovementDomain>> {
        return database.dbQuery.getStockMovementsByInventoryId(inventoryId)
            .asFlow()
            .mapToList(Dispatchers.Default)
            .map { list -> list.map { it.toDomain() } }
    }
}
