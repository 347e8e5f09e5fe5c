/*
 * Stores and reads raw material update records in the local SQLDelight database, converting
 * between domain models and local entities. The insert and one-shot lookup run on
 * Dispatchers.Default and turn any exception into DataResult.Error with the message text. The
 * observe method instead returns a flow that maps each query result to domain models.
 */
package com.garmenix.project.data.repositories.local.repositories

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialUpdateDomain
import com.garmenix.project.domain.repositories.sqldelight.RawMaterialUpdateLocalRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.local.database.Database
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

class RawMaterialUpdateLocalRepositoryImpl(
    driverFactory: DatabaseDriverFactory
) : RawMaterialUpdateLocalRepository {
    /**
     * One Database is built per repository instance from the given driver factory and shared by
     * all three methods.
     */
    private val database = Database(driverFactory)

    override suspend fun insertRawMaterialUpdate(rawMaterialUpdate: RawMaterialUpdateDomain): DataResult<Boolean> = withContext(Dispatchers.Default) {
        try {
            database.dbQuery.insertRawMaterialUpdate(rawMaterialUpdate.toLocal())
            DataResult.Success(true)
        } catch (e: Exception) {
            // A null exception message becomes the string "null" through toString.
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun getRawMaterialUpdatesByRawMaterialId(rawMaterialId: String): DataResult<List<RawMaterialUpdateDomain>> = withContext(Dispatchers.Default) {
        try {
            val updates = database.dbQuery.getRawMaterialUpdatesByRawMaterialId(rawMaterialId).executeAsList().map { it.toDomain() }
            DataResult.Success(updates)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override fun observeRawMaterialUpdatesByRawMaterialId(rawMaterialId: String): Flow<List<RawMaterialUpdateDomain>> {
        // The query object is created once here, and the flow below runs it again on each change
        // notification.
        val query = database.dbQuery.getRawMaterialUpdatesByRawMaterialId(rawMaterialId)

        // mapToList executes the query on Dispatchers.Default for each emission.
        val sourceFlow = query.asFlow().mapToList(Dispatchers.Default)
        // Each emitted list of entities is mapped to domain models
        return MappedRawMaterialUpdateFlow(sourceFlow)
    }
}
