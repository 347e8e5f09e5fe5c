package com.garmenix.project.data.repositories.local.repositories

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import com.garmenix.project.business.supermarket.data.mapper.toDomain
import com.garmenix.project.business.supermarket.data.mapper.toLocal
import com.garmenix.project.business.supermarket.domain.InventoryMovementDomain
import com.garmenix.project.domain.repositories.sqldelight.InventoryMovementLocalRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.local.database.Database
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal class InventoryMovementLocalRepositoryImpl(
    driverFactory: DatabaseDriverFactory
) : InventoryMovementLocalRepository {
    /**
     * Built once per repository instance, so all methods share this one Database and its dbQuery.
     */
    val database = Database(driverFactory)

    override suspend fun insertInventoryMovement(movement: InventoryMovementDomain): DataResult<Boolean> {
        // withContext runs the driver call on Dispatchers.Default, and the caller stays suspended
        // until the insert has finished.
        return withContext(Dispatchers.Default) {
            try {
                database.dbQuery.insertInventoryMovement(movement.toLocal())
                DataResult.Success(true)
            } catch (e: Exception) {
                // If the exception has no message, toString on the null gives the text "null"
                // rather than an empty string.
                DataResult.Error(e.message.toString())
            }
        }
    }

    override suspend fun getInventoryMovementById(id: String): DataResult<InventoryMovementDomain?> {
        return withContext(Dispatchers.Default) {
            try {
                // executeAsOneOrNull gives null when no row matches, so an unknown id comes back
                // as Success(null) rather than Error; if more than one row matches it throws, and
                // that becomes Error.
                val movement = database.dbQuery.getInventoryMovementById(id).executeAsOneOrNull()
                DataResult.Success(movement?.toDomain())
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }
    }

    override suspend fun getInventoryMovementsByBusinessId(businessId: String): DataResult<List<InventoryMovementDomain>> {
        return withContext(Dispatchers.Default) {
            try {
                // When no rows match, the result is Success with an empty list, not Error.
                val movements = database.dbQuery.getInventoryMovementsByBusinessId(businessId).executeAsList()
                DataResult.Success(movements.map { it.toDomain() })
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }
    }

    override suspend fun getInventoryMovementsByProductId(productId: String): DataResult<List<InventoryMovementDomain>> {
        return withContext(Dispatchers.Default) {
            try {
                val movements = database.dbQuery.getInventoryMovementsByProductId(productId).executeAsList()
                DataResult.Success(movements.map { it.toDomain() })
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }
    }

    override suspend fun getInventoryMovementsByType(businessId: String, movementType: String): DataResult<List<InventoryMovementDomain>> {
        return withContext(Dispatchers.Default) {
            try {
                val movements = database.dbQuery.getInventoryMovementsByType(businessId, movementType).executeAsList()
                DataResult.Success(movements.map { it.toDomain() })
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }
    }

    override suspend fun getInventoryMovementsByDateRange(businessId: String, startDate: String, endDate: String): DataResult<List<InventoryMovementDomain>> {
        return withContext(Dispatchers.Default) {
            try {
                // startDate and endDate are passed to the query unchanged as strings, so the query
                // alone decides how they compare and whether the bounds are inclusive.
                val movements = database.dbQuery.getInventoryMovementsByDateRange(businessId, startDate, endDate).executeAsList()
                DataResult.Success(movements.map { it.toDomain() })
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }
    }

    override suspend fun getInventoryMovementsByUser(userId: String): DataResult<List<InventoryMovementDomain>> {
        return withContext(Dispatchers.Default) {
            try {
                val movements = database.dbQuery.getInventoryMovementsByUser(userId).executeAsList()
                DataResult.Success(movements.map { it.toDomain() })
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }
    }

    override suspend fun deleteInventoryMovement(id: String): DataResult<Boolean> {
        return withContext(Dispatchers.Default) {
            try {
                // The result is Success(true) whenever the statement runs without throwing, even
                // if no row had this id.
                database.dbQuery.deleteInventoryMovement(id)
                DataResult.Success(true)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }
    }

    override fun observeInventoryMovementsByBusinessId(businessId: String): Flow<List<InventoryMovementDomain>> {
        // The Flow emits once when collected and again after each change notification, running the
        // query on Dispatchers.Default. Query failures are not wrapped in DataResult, so they
        // reach the collector as exceptions.
        return database.dbQuery.getInventoryMovementsByBusinessId(businessId)
            .asFlow()
            .mapToList(Dispatchers.Default)
            .map { movements -> movements.map { it.toDomain() } }
    }

    /**
     * Behaves like the business-id observer, but filters by product id through the same query used
     * by getInventoryMovementsByProductId.
     */
    override fun observeInventoryMovementsByProductId(productId: String): Flow<List<InventoryMovementDomain>> {
        return database.dbQuery.getInventoryMovementsByProductId(productId)
            .asFlow()
            .mapToList(Dispatchers.Default)
            .map { movements -> movements.map { it.toDomain() } }
    }
}
