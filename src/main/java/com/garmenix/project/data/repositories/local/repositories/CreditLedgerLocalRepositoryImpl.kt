/*
 * Stores and reads store-credit ledger entries in the local SQLDelight database. Every call runs
 * on the Default dispatcher. Writes go through LocalDbWriteGate, keyed by an entry or business id.
 * Failures come back as DataResult.Error or null instead of being thrown, while cancellation is
 * rethrown so it still reaches the caller. Entries received from sync are inserted already marked
 * synced; other entries are later flagged synced or failed by id. Reads either stream a business's
 * ledger as a Flow or compute kept credit for an exchange order from one-shot queries.
 */
package com.garmenix.project.data.repositories.local.repositories

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.data.repositories.local.LocalDbWriteGate
import com.garmenix.project.domain.models.CreditLedgerEntryDomain
import com.garmenix.project.domain.models.KeptStoreCredit
import com.garmenix.project.domain.repositories.sqldelight.CreditLedgerLocalRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.keptStoreCredit
import com.garmenix.project.domain.utils.withLaterActivity
import com.garmenix.project.sources.local.database.Database
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

internal class CreditLedgerLocalRepositoryImpl(
    driverFactory: DatabaseDriverFactory,
) : CreditLedgerLocalRepository {

    /**
     * Single Database built from the driver factory; every method here goes through its dbQuery.
     */
    private val database = Database(driverFactory)

    override suspend fun saveSyncedEntry(entry: CreditLedgerEntryDomain): DataResult<Unit> =
        withContext(Dispatchers.Default) {
            try {
                LocalDbWriteGate.withLock("CreditLedgerLocalRepositoryImpl.saveSyncedEntry", entry.id) {
                    database.dbQuery.insertCreditLedgerEntry(entry.toLocal(isSynced = true))
                }
                DataResult.Success(Unit)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                DataResult.Error(e.message ?: "Could not save the store credit line")
            }
        }

    override suspend fun saveSyncedEntries(entries: List<CreditLedgerEntryDomain>): DataResult<Unit> =
        withContext(Dispatchers.Default) {
            // An empty batch returns Success without touching the database, which also keeps
            // entries.first() below from throwing.
            if (entries.isEmpty()) {
                return@withContext DataResult.Success(Unit)
            }
            try {
                // The whole batch takes the gate once, keyed by the first entry's businessId
                // rather than by each entry's id.
                LocalDbWriteGate.withLock("CreditLedgerLocalRepositoryImpl.saveSyncedEntries", entries.first().businessId) {
                    // The transaction makes the inserts all-or-nothing: if one insert throws, none
                    // are kept and the batch yields a single Error.
                    database.dbQuery.transaction {
                        entries.forEach { entry ->
                            database.dbQuery.insertCreditLedgerEntry(entry.toLocal(isSynced = true))
                        }
                    }
                }
                DataResult.Success(Unit)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                DataResult.Error(e.message ?: "Could not save store credit lines")
            }
        }

    /**
     * Re-emits whenever the queried table changes, with row mapping on Default. Any upstream
     * failure emits one empty list and then ends the flow, so collectors see an empty ledger
     * instead of an exception.
     */
    override fun observeLedger(businessId: String): Flow<List<CreditLedgerEntryDomain>> =
        database.dbQuery
            .getCreditLedgerByBusinessId(businessId)
            .asFlow()
            .mapToList(Dispatchers.Default)
            .map { rows -> rows.map { it.toDomain() } }
            .catch { emit(emptyList()) }

    override suspend fun keptCreditForExchangeOrder(orderId: String): KeptStoreCredit? =
        withContext(Dispatchers.Default) {
            try {
                val exchangeLedger = database.dbQuery
                    .getCreditLedgerForExchangeOrder(orderId)
                    .executeAsList()
                    .map { it.toDomain() }
                // When keptStoreCredit finds no kept credit, the lookup returns null before the
                // business ledger is read.
                val kept = keptStoreCredit(exchangeLedger) ?: return@withContext null
                // Loads the full ledger of the business owning the first exchange row, so
                // withLaterActivity can weigh the order's credit against that business's later
                // activity as of OraClock.now().
                val businessLedger = database.dbQuery
                    .getCreditLedgerByBusinessId(exchangeLedger.first().businessId)
                    .executeAsList()
                    .map { it.toDomain() }
                kept.withLaterActivity(exchangeLedger, businessLedger, OraClock.now())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // A query or mapping failure yields null, the same result as no kept credit.
                null
            }
        }

    override suspend fun getUnsyncedEntriesWithoutReturn(
        businessId: String,
    ): DataResult<List<CreditLedgerEntryDomain>> =
        withContext(Dispatchers.Default) {
            try {
                val rows = database.dbQuery
                    .getUnsyncedCreditLedgerWithoutReturn(businessId)
                    .executeAsList()
                    .map { it.toDomain() }
                DataResult.Success(rows)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                DataResult.Error(e.message ?: "Could not read store credit lines")
            }
        }

    /**
     * Gate key is the entry id, and the label becomes
     * CreditLedgerLocalRepositoryImpl.markEntrySynced.
     */
    override suspend fun markEntrySynced(id: String): DataResult<Unit> =
        write("markEntrySynced", id) { database.dbQuery.markCreditLedgerEntrySynced(id) }

    override suspend fun markEntrySyncFailed(id: String, error: String): DataResult<Unit> =
        write("markEntrySyncFailed", id) {
            // The error text is passed before the id, in the query's parameter order.
            database.dbQuery.markCreditLedgerEntrySyncFailed(error, id)
        }

    // Runs one credit-ledger write under the shared SQLDelight write gate on Default dispatcher.
    private suspend fun write(operation: String, id: String, block: () -> Unit): DataResult<Unit> =
        withContext(Dispatchers.Default) {
            try {
                // The operation name is prefixed with the class name, so each caller gets a
                // distinct gate label.
                LocalDbWriteGate.withLock("CreditLedgerLocalRepositoryImpl.$operation", id) { block() }
                DataResult.Success(Unit)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                DataResult.Error(e.message ?: "Could not update the store credit line")
            }
        }
}
