package com.garmenix.project.data.repositories.local.repositories

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.domain.models.supabase.inventory.BOMDomain
import com.garmenix.project.domain.models.supabase.inventory.BOMDomainItem
import com.garmenix.project.domain.repositories.sqldelight.BOMLocalRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.local.database.Database
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

class BOMLocalRepositoryImpl(
    driverFactory: DatabaseDriverFactory
) : BOMLocalRepository {
    /**
     * Each repository instance builds its own Database from the driver factory. The property is
     * public, so callers can reach dbQuery directly.
     */
    val database: Database = Database(driverFactory)

    override suspend fun insertBOM(bom: BOMDomain): DataResult<Boolean> = withContext(Dispatchers.Default) {
        try {
            database.dbQuery.insertBOM(bom.toLocal())
            DataResult.Success(true)
        } catch (e: Exception) {
            // message is nullable, and toString() turns a null message into the text "null" rather
            // than failing.
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun deleteBOM(bomId: String): DataResult<Boolean> = withContext(Dispatchers.Default) {
        try {
            database.dbQuery.deleteBOM(bomId)
            DataResult.Success(true)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun insertBOMItem(bomItem: BOMDomainItem): DataResult<Boolean> = withContext(Dispatchers.Default) {
        try {
            database.dbQuery.insertBOMItem(bomItem.toLocal())
            DataResult.Success(true)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun getBOMItemsByBOMId(bomId: String): DataResult<List<BOMDomainItem>> = withContext(Dispatchers.Default) {
        try {
            // executeAsList runs the query once, so later changes are not seen here, unlike
            // observeBOMItemsByBOMId.
            val list = database.dbQuery.getBOMItemsByBOMId(bomId).executeAsList()
            DataResult.Success(list.map { it.toDomain() })
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun deleteBOMItem(itemId: String): DataResult<Boolean> = withContext(Dispatchers.Default) {
        try {
            database.dbQuery.deleteBOMItem(itemId)
            DataResult.Success(true)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override fun observeBOMItemsByBOMId(bomId: String): Flow<List<BOMDomainItem>> {
        // mapToList runs each re-query on Dispatchers.Default, and the outer map converts every
        // emitted list to domain items.
        return database.dbQuery.getBOMItemsByBOMId(bomId)
            .asFlow()
            .mapToList(Dispatchers.Default)
            .map { items -> items.map { it.toDomain() } }
    }
}
