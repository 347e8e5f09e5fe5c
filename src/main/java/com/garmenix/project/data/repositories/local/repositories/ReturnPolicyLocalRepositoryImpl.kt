/*
 * Stores one return policy per business in the local database and tracks whether it has been
 * synced. Writes pass the flag to toLocal as false for local edits and true for remote copies.
 * They run on the Default dispatcher under the shared LocalDbWriteGate, and failures come back as
 * DataResult.Error instead of being thrown. A remote copy is stored only when no unsynced local
 * row exists for that business.
 */
package com.garmenix.project.data.repositories.local.repositories

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToOneOrNull
import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.data.repositories.local.LocalDbWriteGate
import com.garmenix.project.database.OraDatabaseQueries
import com.garmenix.project.domain.models.ReturnPolicyDomain
import com.garmenix.project.domain.repositories.sqldelight.ReturnPolicyLocalRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.local.database.Database
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

class ReturnPolicyLocalRepositoryImpl(
    driverFactory: DatabaseDriverFactory
) : ReturnPolicyLocalRepository {
    private val database = Database(driverFactory)
    /**
     * The getter reads database.dbQuery again on every access instead of caching it.
     */
    private val queries: OraDatabaseQueries get() = database.dbQuery

    override fun observePolicy(businessId: String): Flow<ReturnPolicyDomain> {
        // With no row, the flow emits a default policy holding only businessId. If the query flow
        // fails, catch emits that default once and the flow then completes, so later database
        // changes are no longer observed.
        return queries
            .getReturnPolicy(businessId)
            .asFlow()
            .mapToOneOrNull(Dispatchers.Default)
            .map { it?.toDomain() ?: ReturnPolicyDomain(businessId = businessId) }
            .catch { emit(ReturnPolicyDomain(businessId = businessId)) }
    }

    override suspend fun savePolicyUnsynced(policy: ReturnPolicyDomain): DataResult<Unit> = write("savePolicyUnsynced", policy.businessId) {
        queries.upsertReturnPolicy(policy.toLocal(false))
    }

    override suspend fun getUnsyncedPolicy(businessId: String): DataResult<ReturnPolicyDomain?> = read {
        queries.getUnsyncedReturnPolicy(businessId).executeAsOneOrNull()?.toDomain()
    }

    override suspend fun markPolicySynced(policy: ReturnPolicyDomain): DataResult<Unit> = write("markPolicySynced", policy.businessId) {
        queries.markReturnPolicySynced(
            policy.businessId,
            policy.updatedAt?.toString()
        )
    }

    override suspend fun markPolicySyncFailed(businessId: String, error: String): DataResult<Unit> = write("markPolicySyncFailed", businessId) {
        queries.markReturnPolicySyncFailed(error, businessId)
    }

    override suspend fun savePolicyFromRemote(policy: ReturnPolicyDomain): DataResult<Unit> = write(
        "savePolicyFromRemote",
        policy.businessId
    ) {
        // The unsynced check and the upsert share one transaction, all inside the write lock, so
        // no other gated write can slip in between them.
        queries.transaction {
            // Local edits that have not been synced yet take precedence over the remote copy
            val pendingLocal = queries.getUnsyncedReturnPolicy(policy.businessId).executeAsOneOrNull()
            // When a pending local edit exists, the remote policy is dropped, yet the call still
            // returns Success.
            if (pendingLocal == null) {
                queries.upsertReturnPolicy(policy.toLocal(true))
            }
        }
    }

    /**
     * The lock label combines the class name with the operation name and is passed together with
     * the business id.
     */
    private suspend fun write(operation: String, id: String, block: () -> Unit): DataResult<Unit> =
        withContext(Dispatchers.Default) {
            try {
                LocalDbWriteGate.withLock("ReturnPolicyLocalRepositoryImpl.$operation", id) { block() }
                DataResult.Success(Unit)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // An exception without a message falls back to this fixed text.
                DataResult.Error(e.message ?: "Could not save the return settings")
            }
        }

    /**
     * Reads do not take the write gate.
     */
    private suspend fun <T> read(block: () -> T): DataResult<T> = withContext(Dispatchers.Default) {
        try {
            DataResult.Success(block())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            DataResult.Error(e.message ?: "Could not read the return settings")
        }
    }
}
