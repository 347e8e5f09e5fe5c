/*
 * Stores product selling units in the local SQLDelight database and exposes them to callers as
 * flows and suspend calls that return DataResult. The two observe methods re-run their query
 * whenever the table changes and map rows to domain objects off the main thread. Writes go through
 * the private write helper, which serializes them with LocalDbWriteGate and turns exceptions into
 * DataResult.Error. Locally edited units are stored with toLocal(false), later listed by
 * getUnsynced and then marked synced or failed. Remote data is stored with toLocal(true) but skips
 * rows that still have pending sync changes.
 */
package com.garmenix.project.data.repositories.local.repositories

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.data.repositories.local.LocalDbWriteGate
import com.garmenix.project.database.OraDatabaseQueries
import com.garmenix.project.domain.models.supabase.inventory.ProductSellingUnitDomain
import com.garmenix.project.domain.repositories.sqldelight.ProductSellingUnitLocalRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.local.database.Database
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

class ProductSellingUnitLocalRepositoryImpl(
    driverFactory: DatabaseDriverFactory,
) : ProductSellingUnitLocalRepository {

    private val database = Database(driverFactory)
    /**
     * The getter reads database.dbQuery again on every access.
     */
    private val queries: OraDatabaseQueries get() = database.dbQuery

    override fun observeByBusiness(businessId: String): Flow<List<ProductSellingUnitDomain>> = queries
        .getSellingUnitsByBusinessId(businessId)
        .asFlow()
        .mapToList(Dispatchers.Default)
        .map { rows -> rows.map { it.toDomain() } }
        .catch { emit(emptyList()) }

    override fun observeByProduct(productId: String): Flow<List<ProductSellingUnitDomain>> = queries
        .getSellingUnitsByProductId(productId)
        .asFlow()
        .mapToList(Dispatchers.Default)
        .map { rows -> rows.map { it.toDomain() } }
        .catch { emit(emptyList()) }

    override suspend fun saveUnsynced(units: List<ProductSellingUnitDomain>): DataResult<Unit> = write(
        operation = "saveUnsynced",
        entityId = units.firstOrNull()?.productId.orEmpty(),
    ) {
        // The transaction commits all upserts together or none of them.
        queries.transaction {
            units.forEach { unit -> queries.upsertSellingUnit(unit.toLocal(false)) }
        }
    }

    override suspend fun getUnsynced(businessId: String): DataResult<List<ProductSellingUnitDomain>> = read {
        queries.getUnsyncedSellingUnits(businessId).executeAsList().map { it.toDomain() }
    }

    override suspend fun markSynced(unit: ProductSellingUnitDomain): DataResult<Unit> = write(
        operation = "markSynced",
        entityId = unit.id,
    ) {
        // A null updatedAt is passed on as null rather than as a string.
        queries.markSellingUnitSynced(unit.id, unit.updatedAt?.toString())
    }

    override suspend fun markSyncFailed(id: String, error: String): DataResult<Unit> = write(
        operation = "markSyncFailed",
        entityId = id,
    ) {
        queries.markSellingUnitSyncFailed(error, id)
    }

    override suspend fun saveFromRemote(units: List<ProductSellingUnitDomain>): DataResult<Unit> = write(
        operation = "saveFromRemote",
        entityId = units.size.toString(),
    ) {
        queries.transaction {
            units.forEach { unit ->
                // Local rows with pending changes are not overwritten by remote data.
                val hasPendingChanges = queries.isSellingUnitPendingSync(unit.id).executeAsOne() > 0
                if (!hasPendingChanges) queries.upsertSellingUnit(unit.toLocal(true))
            }
        }
    }

    private suspend fun write(
        operation: String,
        entityId: String,
        block: () -> Unit,
    ): DataResult<Unit> = withContext(Dispatchers.Default) {
        try {
            // The lock name joins the class name and the operation, for example
            // "ProductSellingUnitLocalRepositoryImpl.markSynced".
            LocalDbWriteGate.withLock("ProductSellingUnitLocalRepositoryImpl.$operation", entityId) {
                block()
            }
            DataResult.Success(Unit)
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (exception: Exception) {
            DataResult.Error(exception.message ?: "Could not save the selling units")
        }
    }

    /**
     * Reads run without the write gate. Failures are wrapped the same way as writes, but with a
     * read-specific fallback message.
     */
    private suspend fun <T> read(block: () -> T): DataResult<T> = withContext(Dispatchers.Default) {
        try {
            DataResult.Success(block())
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (exception: Exception) {
            DataResult.Error(exception.message ?: "Could not read selling units")
        }
    }
}
