/*
 * Reads and writes inventory movement rows in one Supabase table and returns every outcome as a
 * Result. Each read loads all rows of the table, decodes them as InventoryMovementDto, filters and
 * maps them to domain objects in memory, and sorts them newest first. Any exception from the
 * client or the decoding becomes Result.failure instead of being thrown. Writes replace the
 * caller's timestamp with the current OraClock time before inserting.
 */
package com.garmenix.project.business.supermarket.data.storage.impl

import com.garmenix.project.business.supermarket.data.dto.InventoryMovementDto
import com.garmenix.project.business.supermarket.data.mapper.toDomain
import com.garmenix.project.business.supermarket.data.mapper.toDto
import com.garmenix.project.business.supermarket.data.storage.InventoryMovementStorage
import com.garmenix.project.business.supermarket.domain.InventoryMovementDomain
import com.garmenix.project.business.supermarket.domain.MovementType
import com.garmenix.project.domain.time.OraClock
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns

class InventoryMovementStorageImpl(
    private val supabaseClient: SupabaseClient
) : InventoryMovementStorage {

    /**
     * Every query in this class reads from and writes to this table.
     */
    private val tableName = "inventory_movements"

    override suspend fun getAllMovements(businessId: String): Result<List<InventoryMovementDomain>> {
        return try {
            // Filtering happens after the whole table is fetched, so the cost grows with all
            // businesses' rows, not just this one's.
            val movements = supabaseClient.from(tableName)
                .select(columns = Columns.ALL)
                .decodeList<InventoryMovementDto>()
                .filter { it.business_id == businessId }
                .map { it.toDomain() }
                .sortedByDescending { it.timestamp }
            Result.success(movements)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Matches only on product_id, so the results are not limited to any business.
     */
    override suspend fun getMovementsByProduct(productId: String): Result<List<InventoryMovementDomain>> {
        return try {
            val movements = supabaseClient.from(tableName)
                .select(columns = Columns.ALL)
                .decodeList<InventoryMovementDto>()
                .filter { it.product_id == productId }
                .map { it.toDomain() }
                .sortedByDescending { it.timestamp }
            Result.success(movements)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun getMovementsByType(
        businessId: String,
        type: MovementType
    ): Result<List<InventoryMovementDomain>> {
        return try {
            val movements = supabaseClient.from(tableName)
                .select(columns = Columns.ALL)
                .decodeList<InventoryMovementDto>()
                .filter { it.business_id == businessId && it.movement_type == type.name }
                .map { it.toDomain() }
                .sortedByDescending { it.timestamp }
            Result.success(movements)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun getMovementsByDateRange(
        businessId: String,
        startDate: String,
        endDate: String
    ): Result<List<InventoryMovementDomain>> {
        return try {
            val movements = supabaseClient.from(tableName)
                .select(columns = Columns.ALL)
                .decodeList<InventoryMovementDto>()
                .filter { it.business_id == businessId && 
                          it.timestamp >= startDate && it.timestamp <= endDate }
                .map { it.toDomain() }
                .sortedByDescending { it.timestamp }
            Result.success(movements)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun recordMovement(movement: InventoryMovementDomain): Result<Unit> {
        return try {
            // Ensure we use the OraClock for the timestamp
            val movementWithTime = movement.copy(timestamp = OraClock.now().toString())
            val dto = movementWithTime.toDto()
            // The row is wrapped in a single-element list because insert takes a list of rows.
            supabaseClient.from(tableName).insert(listOf(dto))
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun getMovementById(id: String): Result<InventoryMovementDomain?> {
        return try {
            val movement = supabaseClient.from(tableName)
                .select(columns = Columns.ALL)
                .decodeList<InventoryMovementDto>()
                .firstOrNull { it.id == id }
                ?.toDomain()
            Result.success(movement)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun getMovementsByReference(reference: String): Result<List<InventoryMovementDomain>> {
        return try {
            val movements = supabaseClient.from(tableName)
                .select(columns = Columns.ALL)
                .decodeList<InventoryMovementDto>()
                .filter { it.reference == reference }
                .map { it.toDomain() }
                .sortedByDescending { it.timestamp }
            Result.success(movements)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
