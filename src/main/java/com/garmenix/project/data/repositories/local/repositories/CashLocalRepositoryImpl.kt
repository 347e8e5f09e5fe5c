/*
 * Keeps each business's cash counts and cash movements in a local SQLDelight database, exposing
 * them as live flows and as one-shot reads while tracking which rows still need syncing. Every
 * write goes through the private write helper, which runs on Dispatchers.Default under
 * LocalDbWriteGate and turns exceptions into DataResult.Error; reads use read, which has no gate.
 * Local edits are stored with isSynced false, fetched later as unsynced, then marked synced or
 * failed. Remote rows are merged only where no unsynced local row has the same id, so pending
 * local edits survive a pull.
 */
package com.garmenix.project.data.repositories.local.repositories

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.data.repositories.local.LocalDbWriteGate
import com.garmenix.project.domain.models.CashCountDomain
import com.garmenix.project.domain.models.CashMovementDomain
import com.garmenix.project.domain.models.CashMovementKind
import com.garmenix.project.domain.repositories.sqldelight.CashLocalRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.deterministicUuid
import com.garmenix.project.sources.local.database.Database
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toLocalDateTime

/**
 * Implementación de [CashLocalRepository] usando SQLDelight.
 */
class CashLocalRepositoryImpl(
    driverFactory: DatabaseDriverFactory
) : CashLocalRepository {

    /**
     * The database is built once per repository; queries is a getter, so each access reads
     * database.dbQuery again.
     */
    private val database = Database(driverFactory)
    private val queries get() = database.dbQuery

    /**
     * Ejecuta el bloque bajo [LocalDbWriteGate] en [Dispatchers.Default]
     * y envuelve el resultado en [DataResult].
     */
    private suspend fun write(
        operation: String,
        id: String,
        block: () -> Unit
    ): DataResult<Unit> = withContext(Dispatchers.Default) {
        try {
            // The block runs inside withLock, so its exceptions reach the catch below. The gate
            // also gets a label such as "CashLocalRepositoryImpl.voidCount" and the id.
            LocalDbWriteGate.withLock("CashLocalRepositoryImpl.$operation", id) { block() }
            DataResult.Success(Unit)
        } catch (e: Exception) {
            // A null exception message becomes the text "null" here, not an empty error.
            DataResult.Error(e.message.toString())
        }
    }

    /**
     * Ejecuta la lectura en [Dispatchers.Default] y envuelve el resultado en [DataResult].
     */
    private suspend fun <T> read(block: () -> T): DataResult<T> =
        withContext(Dispatchers.Default) {
            try {
                DataResult.Success(block())
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    /**
     * The query is re-run on each table change notification. If anything upstream fails, one empty
     * list is emitted and the flow then completes.
     */
    override fun observeCounts(businessId: String): Flow<List<CashCountDomain>> {
        return queries.getCashCountsByBusinessId(businessId)
            .asFlow()
            .mapToList(Dispatchers.Default)
            .map { list -> list.map { it.toDomain() } }
            .catch { emit(emptyList()) }
    }

    override fun observeMovements(businessId: String): Flow<List<CashMovementDomain>> {
        return queries.getCashMovementsByBusinessId(businessId)
            .asFlow()
            .mapToList(Dispatchers.Default)
            .map { list -> list.map { it.toDomain() } }
            .catch { emit(emptyList()) }
    }

    /**
     * Because isSynced is false, the row is returned by getUnsyncedCounts until markCountSynced
     * runs.
     */
    override suspend fun saveCountUnsynced(count: CashCountDomain): DataResult<Unit> = write("saveCountUnsynced", count.id) {
        queries.upsertCashCount(count.toLocal(isSynced = false))
    }

    override suspend fun voidCount(countId: String, voidedBy: String): DataResult<Unit> = write("voidCount", countId) {
        // voided_at and local_updated_at both get this same instant string.
        val now = OraClock.now().toString()
        queries.voidCashCount(
            voided_at = now,
            voided_by = voidedBy,
            local_updated_at = now,
            id = countId
        )
    }

    override suspend fun saveMovementUnsynced(movement: CashMovementDomain): DataResult<Unit> = write("saveMovementUnsynced", movement.id) {
        queries.upsertCashMovement(movement.toLocal(isSynced = false))
    }

    override suspend fun deleteMovement(movementId: String): DataResult<Unit> = write("deleteMovement", movementId) {
        // deleted_at and local_updated_at both get this same instant string.
        val now = OraClock.now().toString()
        queries.deleteCashMovement(
            deleted_at = now,
            local_updated_at = now,
            id = movementId
        )
    }

    override suspend fun ensureTrackingStart(businessId: String, userId: String): DataResult<Unit> = write("ensureTrackingStart", businessId) {
        // A start exists if there is a START movement without deletedAt or an OPENING count
        // without voidedAt. Counts are only queried when no such movement is found.
        val hasStart = queries.getCashMovementsByBusinessId(businessId)
            .executeAsList()
            .any { it.kind == "START" && it.deletedAt == null } ||
            queries.getCashCountsByBusinessId(businessId)
                .executeAsList()
                .any { it.kind == "OPENING" && it.voidedAt == null }

        if (!hasStart) {
            val timeZone = TimeZone.currentSystemDefault()
            val now = OraClock.now()
            // For example, at 15:40 local time the start movement is dated 00:00 of that same day
            // in the system time zone.
            val today = now.toLocalDateTime(timeZone).date.atStartOfDayIn(timeZone)

            // The id is derived from a fixed label and businessId rather than generated randomly,
            // and the amount is zero.
            val startMovement = CashMovementDomain(
                id = deterministicUuid("cash-tracking-start", businessId),
                businessId = businessId,
                kind = CashMovementKind.START,
                amount = 0.0,
                createdBy = userId,
                occurredAt = today,
                updatedAt = now
            )
            queries.upsertCashMovement(startMovement.toLocal(isSynced = false))
        }
    }

    override suspend fun upsertCountsFromRemote(counts: List<CashCountDomain>): DataResult<Unit> = write(
        operation = "upsertCountsFromRemote",
        id = counts.size.toString()
    ) {
        // All upserts share one transaction. If any one throws, the whole batch is rolled back and
        // an Error is returned.
        queries.transaction {
            // The unsynced list is queried again for every remote item, so 50 incoming counts mean
            // 50 queries.
            counts.forEach { remote ->
                val localUnsynced = queries.getUnsyncedCashCounts(remote.businessId)
                    .executeAsList()
                    .any { it.id == remote.id }
                // A local unsynced copy wins. Otherwise the remote version is stored as already
                // synced, so it is not pushed back.
                if (!localUnsynced) {
                    queries.upsertCashCount(remote.toLocal(isSynced = true))
                }
            }
        }
    }

    override suspend fun upsertMovementsFromRemote(movements: List<CashMovementDomain>): DataResult<Unit> = write(
        operation = "upsertMovementsFromRemote",
        id = movements.size.toString()
    ) {
        // Follows the same rules as upsertCountsFromRemote: one transaction, one unsynced lookup
        // per item, and local unsynced rows are kept.
        queries.transaction {
            movements.forEach { remote ->
                val localUnsynced = queries.getUnsyncedCashMovements(remote.businessId)
                    .executeAsList()
                    .any { it.id == remote.id }
                if (!localUnsynced) {
                    queries.upsertCashMovement(remote.toLocal(isSynced = true))
                }
            }
        }
    }

    /**
     * Reads run without LocalDbWriteGate, so they can run while a write is in progress.
     */
    override suspend fun getUnsyncedCounts(businessId: String): DataResult<List<CashCountDomain>> = read {
        queries.getUnsyncedCashCounts(businessId)
            .executeAsList()
            .map { it.toDomain() }
    }

    override suspend fun getUnsyncedMovements(businessId: String): DataResult<List<CashMovementDomain>> = read {
        queries.getUnsyncedCashMovements(businessId)
            .executeAsList()
            .map { it.toDomain() }
    }

    /**
     * After this, the count no longer appears in getUnsyncedCounts.
     */
    override suspend fun markCountSynced(countId: String): DataResult<Unit> = write("markCountSynced", countId) {
        queries.markCashCountSynced(countId)
    }

    override suspend fun markCountSyncFailed(countId: String, error: String): DataResult<Unit> = write("markCountSyncFailed", countId) {
        // The error text is passed first and the id second, matching the query's parameter order.
        queries.markCashCountSyncFailed(error, countId)
    }

    override suspend fun markMovementSynced(movementId: String): DataResult<Unit> = write("markMovementSynced", movementId) {
        queries.markCashMovementSynced(id = movementId)
    }

    override suspend fun markMovementSyncFailed(movementId: String, error: String): DataResult<Unit> = write("markMovementSyncFailed", movementId) {
        // As with counts, the error comes before the id.
        queries.markCashMovementSyncFailed(error, movementId)
    }
}
