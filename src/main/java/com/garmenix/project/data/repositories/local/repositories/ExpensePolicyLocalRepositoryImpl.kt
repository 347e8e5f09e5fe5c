/*
 * Keeps one expense policy per business in the local SQLDelight database and tracks whether local
 * edits still need syncing. Reads go through a reactive flow or the read helper. Every write goes
 * through the write helper, which runs on the Default dispatcher under LocalDbWriteGate and turns
 * exceptions into DataResult.Error. Local edits are saved as unsynced, then marked synced or
 * failed, and remote copies are applied only when no unsynced row exists.
 */
package com.garmenix.project.data.repositories.local.repositories

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToOneOrNull
import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.data.repositories.local.LocalDbWriteGate
import com.garmenix.project.domain.models.supabase.ExpensePolicyDomain
import com.garmenix.project.domain.repositories.sqldelight.ExpensePolicyLocalRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.local.database.Database
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

class ExpensePolicyLocalRepositoryImpl(driverFactory: DatabaseDriverFactory) :
    ExpensePolicyLocalRepository {
    private val database = Database(driverFactory)
    /**
     * This getter reads database.dbQuery again on each access.
     */
    private val queries get() = database.dbQuery

    /**
     * If no row exists, this emits a default policy for the business. After a query or mapping
     * error it emits that default once and ends, because catch completes the flow.
     */
    override fun observePolicy(businessId: String): Flow<ExpensePolicyDomain> =
        queries.getExpensePolicy(businessId).asFlow()
            .mapToOneOrNull(Dispatchers.Default)
            .map { it?.toDomain() ?: ExpensePolicyDomain(businessId) }
            .catch { emit(ExpensePolicyDomain(businessId)) }

    override suspend fun savePolicyUnsynced(policy: ExpensePolicyDomain): DataResult<Unit> =
        write("savePolicyUnsynced", policy.businessId) {
            // The remote path passes true here, so this row is stored as the local edit that
            // getUnsyncedExpensePolicy later finds.
            queries.upsertExpensePolicy(policy.toLocal(false))
        }

    override suspend fun getUnsyncedPolicy(businessId: String): DataResult<ExpensePolicyDomain?> =
        read { queries.getUnsyncedExpensePolicy(businessId).executeAsOneOrNull()?.toDomain() }

    override suspend fun markPolicySynced(policy: ExpensePolicyDomain): DataResult<Unit> =
        write("markPolicySynced", policy.businessId) {
            // updatedAt is passed as its string form, or as null when the policy has none.
            queries.markExpensePolicySynced(policy.businessId, policy.updatedAt?.toString())
        }

    override suspend fun markPolicySyncFailed(businessId: String, error: String): DataResult<Unit> =
        write("markPolicySyncFailed", businessId) {
            queries.markExpensePolicySyncFailed(error, businessId)
        }

    // A pending local edit wins over the remote copy until it has been synced.
    override suspend fun savePolicyFromRemote(policy: ExpensePolicyDomain): DataResult<Unit> =
        write("savePolicyFromRemote", policy.businessId) {
            // The check and the upsert share one transaction, so an unsynced edit cannot land
            // between them and be overwritten.
            queries.transaction {
                val hasUnsynced = queries.getUnsyncedExpensePolicy(policy.businessId).executeAsOneOrNull() != null
                if (!hasUnsynced) queries.upsertExpensePolicy(policy.toLocal(true))
            }
        }

    private suspend fun write(operation: String, id: String, block: () -> Unit): DataResult<Unit> =
        withContext(Dispatchers.Default) {
            try {
                // The lock label joins the class and operation names, and the business id is
                // passed alongside it.
                LocalDbWriteGate.withLock("ExpensePolicyLocalRepositoryImpl.$operation", id) {
                    block()
                }
                DataResult.Success(Unit)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                DataResult.Error(e.message ?: "Could not save the expense settings")
            }
        }

    private suspend fun <T> read(block: () -> T): DataResult<T> =
        withContext(Dispatchers.Default) {
            try {
                // Reads run without taking the write gate.
                DataResult.Success(block())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                DataResult.Error(e.message ?: "Could not read the expense settings")
            }
        }
}
