/*
 * Keeps raw materials and a ledger of their quantity changes in a local SQLDelight database, and
 * exposes them as one-shot reads, reactive flows and sync bookkeeping. Every suspending method
 * catches any exception and returns it as DataResult.Error holding the message text, so callers
 * never see a throw. The two quantity-changing writes read the stored row first and derive the
 * ledger entry from that earlier value. Both materials and ledger rows follow the same sync cycle:
 * fetch the unsynced rows, push them, then mark each one synced or failed by id.
 */
package com.garmenix.project.data.repositories.local.repositories

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import app.cash.sqldelight.coroutines.mapToOneOrNull
import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.data.repositories.local.LocalDbWriteGate
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialLedgerRowDomain
import com.garmenix.project.domain.models.supabase.inventory.UpdateType
import com.garmenix.project.domain.repositories.sqldelight.RawMaterialLocalRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.local.database.Database
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import kotlin.uuid.Uuid
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * SQLDelight-backed store for raw materials and their quantity ledger.
 * Single-row operations run on [Dispatchers.Default]; quantity changes are
 * written together with a ledger row inside one transaction.
 */
class RawMaterialLocalRepositoryImpl(driverFactory: DatabaseDriverFactory) : RawMaterialLocalRepository {

    /**
     * Built once per repository instance from the injected driver factory, and shared by every
     * query, transaction and flow below.
     */
    val database = Database(driverFactory)

    override suspend fun insertRawMaterial(rawMaterial: RawMaterialDomain): DataResult<Boolean> =
        withContext(Dispatchers.Default) {
            try {
                // Returns Success(true) whenever the query does not throw, so it does not report
                // whether a row was actually added.
                database.dbQuery.insertRawMaterial(rawMaterial.toLocal())
                DataResult.Success(true)
            } catch (e: Exception) {
                // A null exception message becomes the literal text "null" through toString(), so
                // the error string is never empty for that case.
                DataResult.Error(e.message.toString())
            }
        }

    /**
     * This is the only method that runs under LocalDbWriteGate. The label and the "bulk" key are
     * passed to withLock unchanged.
     */
    override suspend fun insertRawMaterialsBatch(rawMaterials: List<RawMaterialDomain>): DataResult<Boolean> =
        LocalDbWriteGate.withLock("RawMaterialLocalRepositoryImpl.insertRawMaterialsBatch", "bulk") {
            withContext(Dispatchers.Default) {
                try {
                    // One transaction for the whole list, so a failure on any element rolls back
                    // the rows inserted before it. An empty list commits nothing and still returns
                    // Success(true).
                    database.dbQuery.transaction {
                        rawMaterials.forEach { database.dbQuery.insertRawMaterial(it.toLocal()) }
                    }
                    DataResult.Success(true)
                } catch (e: Exception) {
                    DataResult.Error(e.message.toString())
                }
            }
        }

    override suspend fun updateRawMaterial(rawMaterial: RawMaterialDomain): DataResult<Boolean> =
        withContext(Dispatchers.Default) {
            try {
                // Runs the same insert query as insertRawMaterial, so its effect on an existing
                // row depends on that query. Unlike updateRawMaterialQuantity, it writes no ledger
                // row even when the quantity differs.
                database.dbQuery.insertRawMaterial(rawMaterial.toLocal())
                DataResult.Success(true)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    override suspend fun getRawMaterialById(rawMaterialId: String): DataResult<RawMaterialDomain?> =
        withContext(Dispatchers.Default) {
            try {
                // Success(null) means no row matched, which callers must tell apart from Error.
                // SQLDelight's executeAsOneOrNull throws if more than one row matches, and that
                // throw ends up as Error.
                val result = database.dbQuery.getRawMaterialById(rawMaterialId)
                    .executeAsOneOrNull()?.toDomain()
                DataResult.Success(result)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    override suspend fun getRawMaterialsByBusinessId(businessId: String): DataResult<List<RawMaterialDomain>> =
        withContext(Dispatchers.Default) {
            try {
                val result = database.dbQuery.getRawMaterialsByBusinessId(businessId)
                    .executeAsList()
                    .map { it.toDomain() }
                DataResult.Success(result)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    override suspend fun getRawMaterialsByCategoryId(categoryId: String?): DataResult<List<RawMaterialDomain>> =
        withContext(Dispatchers.Default) {
            try {
                // A null categoryId is passed to the query as is.
                val result = database.dbQuery.getRawMaterialsByCategoryId(categoryId)
                    .executeAsList()
                    .map { it.toDomain() }
                DataResult.Success(result)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    override suspend fun getLowStockRawMaterials(businessId: String): DataResult<List<RawMaterialDomain>> =
        withContext(Dispatchers.Default) {
            try {
                val result = database.dbQuery.getLowStockRawMaterials(businessId)
                    .executeAsList()
                    .map { it.toDomain() }
                DataResult.Success(result)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    override suspend fun deleteRawMaterial(rawMaterialId: String): DataResult<Boolean> =
        withContext(Dispatchers.Default) {
            try {
                // Removes only the material row; no ledger row is written for the quantity that
                // disappears.
                database.dbQuery.deleteRawMaterial(rawMaterialId)
                DataResult.Success(true)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    override suspend fun updateRawMaterialQuantity(rawMaterialId: String, quantity: Double, lastUpdated: String): DataResult<Boolean> =
        withContext(Dispatchers.Default) {
            try {
                // The read, the update and the ledger insert share one transaction, so the ledger
                // row uses the value seen just before this write. If the id does not exist, the
                // update changes nothing and no ledger row is written.
                database.dbQuery.transaction {
                    val before = database.dbQuery.getRawMaterialById(rawMaterialId).executeAsOneOrNull()
                    database.dbQuery.updateRawMaterialQuantity(quantity, lastUpdated, rawMaterialId)
                    // Example: a stored quantity of 10.0 and a new quantity of 7.5 give a delta of
                    // -2.5, recorded as QUANTITY_USED with a null user and reason.
                    if (before != null) recordLedgerRow(before.toDomain(), before.quantity, quantity, null, null)
                }
                DataResult.Success(true)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    override fun observeRawMaterial(rawMaterialId: String): Flow<RawMaterialDomain?> {
        // asFlow re-runs the query whenever SQLDelight reports a change to its tables. The flow
        // emits null while the row is absent and the mapped material once it exists.
        return database.dbQuery.getRawMaterialById(rawMaterialId)
            .asFlow()
            .mapToOneOrNull(Dispatchers.Default)
            .map { it?.toDomain() }
    }

    override fun observeRawMaterialsByBusinessId(businessId: String): Flow<List<RawMaterialDomain>> {
        // Re-emits the whole mapped list on each change, not only the rows that changed.
        return database.dbQuery.getRawMaterialsByBusinessId(businessId)
            .asFlow()
            .mapToList(Dispatchers.Default)
            .map { it.map { e -> e.toDomain() } }
    }

    override fun observeLowStockRawMaterials(businessId: String): Flow<List<RawMaterialDomain>> {
        return database.dbQuery.getLowStockRawMaterials(businessId)
            .asFlow()
            .mapToList(Dispatchers.Default)
            .map { it.map { e -> e.toDomain() } }
    }

    /**
     * First step of the sync cycle; each row returned should later go to markRawMaterialSynced or
     * markRawMaterialSyncFailed.
     */
    override suspend fun getUnsyncedRawMaterials(businessId: String): DataResult<List<RawMaterialDomain>> =
        withContext(Dispatchers.Default) {
            try {
                val result = database.dbQuery.getUnsyncedRawMaterials(businessId)
                    .executeAsList()
                    .map { it.toDomain() }
                DataResult.Success(result)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    override suspend fun markRawMaterialSynced(rawMaterialId: String): DataResult<Boolean> =
        withContext(Dispatchers.Default) {
            try {
                database.dbQuery.markRawMaterialSynced(rawMaterialId)
                DataResult.Success(true)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    override suspend fun markRawMaterialSyncFailed(rawMaterialId: String, error: String): DataResult<Boolean> =
        withContext(Dispatchers.Default) {
            try {
                database.dbQuery.markRawMaterialSyncFailed(error, rawMaterialId)
                DataResult.Success(true)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    override suspend fun insertRawMaterialUnsynced(rawMaterial: RawMaterialDomain, userId: String?, reason: String?): DataResult<Boolean> =
        withContext(Dispatchers.Default) {
            try {
                database.dbQuery.transaction {
                    // Null when no row with this id exists yet. recordLedgerRow then treats the
                    // previous quantity as 0 for the delta but stores it as null.
                    val prevQty = database.dbQuery.getRawMaterialById(rawMaterial.id).executeAsOneOrNull()?.quantity
                    // Stored as not yet synced so the sync worker picks it up.
                    database.dbQuery.insertRawMaterial(rawMaterial.toLocal().copy(is_synced = 0L))
                    // The ledger row takes its name and business from the incoming material, not
                    // the stored row. Example: a new material with quantity 20 and no earlier row
                    // gives delta 20 and QUANTITY_ADDED.
                    recordLedgerRow(rawMaterial, prevQty, rawMaterial.quantity, userId, reason)
                }
                DataResult.Success(true)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    /**
     * Writes through database.dbQuery without opening a transaction of its own. Both callers
     * invoke it inside their transaction block, so the ledger insert commits or rolls back with
     * the quantity change.
     */
    private fun recordLedgerRow(
        material: RawMaterialDomain,
        previousQuantity: Double?,
        newQuantity: Double,
        userId: String?,
        reason: String?
    ) {
        // Example: previous 4.0 and new 6.5 give a delta of 2.5. Previous null and new 3.0 give
        // 3.0.
        val delta = newQuantity - (previousQuantity ?: 0.0)
        // Changes too small to matter are not written to the ledger.
        if (kotlin.math.abs(delta) < LEDGER_EPSILON) return
        // Each row gets a fresh random Uuid and a creation time from OraClock.now(). Once the
        // epsilon check has passed, the delta is clearly nonzero, so the sign alone decides added
        // or used.
        database.dbQuery.insertRawMaterialLedgerRow(
            RawMaterialLedgerRowDomain(
                id = Uuid.random().toString(),
                businessId = material.businessId,
                rawMaterialId = material.id,
                userId = userId,
                name = material.name,
                quantityChange = delta,
                previousQuantity = previousQuantity,
                newQuantity = newQuantity,
                updateType = if (delta > 0) UpdateType.QUANTITY_ADDED else UpdateType.QUANTITY_USED,
                reason = reason,
                createdAt = OraClock.now()
            ).toLocal()
        )
    }

    override suspend fun getUnsyncedLedgerRows(businessId: String): DataResult<List<RawMaterialLedgerRowDomain>> =
        withContext(Dispatchers.Default) {
            try {
                // Only ledger rows for this business are returned. The rows are mapped to domain
                // objects before the transaction result is built.
                val rows = database.dbQuery.getUnsyncedRawMaterialLedgerRows(businessId).executeAsList().map { it.toDomain() }
                DataResult.Success(rows)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    override suspend fun markLedgerRowSynced(id: String): DataResult<Boolean> =
        withContext(Dispatchers.Default) {
            try {
                // Called by id after a ledger row has been pushed, so that getUnsyncedLedgerRows
                // stops returning it, as far as the query allows.
                database.dbQuery.markRawMaterialLedgerRowSynced(id)
                DataResult.Success(true)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    override suspend fun markLedgerRowSyncFailed(id: String, error: String): DataResult<Boolean> =
        withContext(Dispatchers.Default) {
            try {
                // Hands the error text and id to the query in that order, matching its parameter
                // order.
                database.dbQuery.markRawMaterialLedgerRowSyncFailed(error, id)
                DataResult.Success(true)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    private companion object {
        /**
         * An absolute threshold. Previous 5.0 and new 5.0000000001 give a delta of 1e-10, so no
         * ledger row is written, while any change of 1e-9 or more is recorded.
         */
        const val LEDGER_EPSILON = 1e-9
    }
}
