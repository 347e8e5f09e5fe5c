/*
 * Stores and reads customers in the local SQLDelight database, offering both live flows and
 * one-shot calls that return DataResult. Writes go through write, which runs on
 * Dispatchers.Default under LocalDbWriteGate keyed by an operation label and an id. One-shot reads
 * go through read, which takes no lock. Both turn exceptions into DataResult.Error. Local edits
 * are saved as unsynced, then listed by getUnsyncedCustomers and later marked as synced or as
 * failed. Remote batches are stored as synced, except for rows that still have local edits
 * pending. The private upsert inserts a row if it is missing and then updates its columns.
 */
package com.garmenix.project.data.repositories.local.repositories

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import app.cash.sqldelight.coroutines.mapToOneOrNull
import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.data.repositories.local.LocalDbWriteGate
import com.garmenix.project.database.OraDatabaseQueries
import com.garmenix.project.domain.models.supabase.CustomerDomain
import com.garmenix.project.domain.repositories.sqldelight.CustomerLocalRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.local.database.Database
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

class CustomerLocalRepositoryImpl(
    driverFactory: DatabaseDriverFactory,
) : CustomerLocalRepository {
    private val database = Database(driverFactory)
    /**
     * A getter rather than a stored value, so database.dbQuery is read again on every access.
     */
    private val queries get() = database.dbQuery

    private suspend fun write(
        operation: String,
        id: String,
        block: () -> Unit,
    ): DataResult<Unit> = withContext(Dispatchers.Default) {
        try {
            LocalDbWriteGate.withLock("CustomerLocalRepositoryImpl.$operation", id) {
                block()
            }
            DataResult.Success(Unit)
        } catch (e: Exception) {
            // A null exception message becomes the text "null" through toString, so callers always
            // receive some error string.
            DataResult.Error(e.message.toString())
        }
    }

    /**
     * Unlike write, reads do not go through LocalDbWriteGate.
     */
    private suspend fun <T> read(block: () -> T): DataResult<T> = withContext(Dispatchers.Default) {
        try {
            DataResult.Success(block())
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override fun observeCustomers(businessId: String): Flow<List<CustomerDomain>> =
        queries
            .getCustomersByBusinessId(businessId)
            .asFlow()
            .mapToList(Dispatchers.Default)
            .map { rows -> rows.map { it.toDomain() } }
            .catch { emit(emptyList()) }

    override fun observeCustomer(customerId: String): Flow<CustomerDomain?> =
        queries
            .getCustomerById(customerId)
            .asFlow()
            .mapToOneOrNull(Dispatchers.Default)
            .map { it?.toDomain() }

    override suspend fun getCustomerById(customerId: String): DataResult<CustomerDomain?> = read {
        queries.getCustomerById(customerId).executeAsOneOrNull()?.toDomain()
    }

    override suspend fun getCustomers(businessId: String): DataResult<List<CustomerDomain>> = read {
        queries
            .getCustomersByBusinessId(businessId)
            .executeAsList()
            .map { it.toDomain() }
    }

    override suspend fun saveCustomerUnsynced(customer: CustomerDomain): DataResult<Unit> =
        write("saveCustomerUnsynced", customer.customerId) {
            // Keeps the caller's timestamp when one is given and otherwise uses the current time,
            // so an unsynced row always has updated_at set.
            val now = customer.updatedAt ?: OraClock.now()
            // The transaction makes the insert and the update inside upsert commit together.
            queries.transaction {
                queries.upsert(customer.copy(updatedAt = now), isSynced = false)
            }
        }

    override suspend fun deleteCustomer(customerId: String): DataResult<Unit> =
        write("deleteCustomer", customerId) {
            queries.deleteCustomer(OraClock.now().toString(), customerId)
        }

    override suspend fun getUnsyncedCustomers(businessId: String): DataResult<List<CustomerDomain>> =
        read {
            queries
                .getUnsyncedCustomers(businessId)
                .executeAsList()
                .map { it.toDomain() }
        }

    override suspend fun markCustomerSynced(customerId: String): DataResult<Unit> =
        write("markCustomerSynced", customerId) { queries.markCustomerSynced(customerId) }

    override suspend fun markCustomerSyncFailed(
        customerId: String,
        message: String,
    ): DataResult<Unit> =
        write("markCustomerSyncFailed", customerId) {
            queries.markCustomerSyncFailed(
                sync_error = message,
                customerId = customerId,
            )
        }

    override suspend fun upsertCustomersFromRemote(customers: List<CustomerDomain>): DataResult<Unit> =
        write("upsertCustomersFromRemote", customers.size.toString()) {
            // The whole batch runs in one transaction, so an exception on any customer rolls back
            // the earlier upserts too, and write returns Error.
            queries.transaction {
                customers.forEach { remote ->
                    // Rows with local edits still pending sync are not overwritten by remote data.
                    val locallyPending =
                        queries.isCustomerPendingSync(remote.customerId).executeAsOne() > 0
                    if (!locallyPending) {
                        queries.upsert(remote, isSynced = true)
                    }
                }
            }
        }

    /**
     * Inserting first means the update that follows has a row to change, whether the customer is
     * new or already stored.
     */
    private fun com.garmenix.project.database.OraDatabaseQueries.upsert(
        customer: CustomerDomain,
        isSynced: Boolean,
    ) {
        insertCustomerIfMissing(customer.toLocal(isSynced))
        updateCustomer(
            full_name = customer.fullName,
            email = customer.email,
            phone = customer.phone,
            updated_at = customer.updatedAt?.toString(),
            is_regular = if (customer.isRegular) 1L else 0L,
            regular_source = customer.regularSource?.wire,
            is_active = if (customer.isActive) 1L else 0L,
            marked_synced = if (isSynced) 1L else 0L,
            customer_type = customer.customerType.wire,
            company_name = customer.companyName?.takeIf { it.isNotBlank() },
            contact_first_name = customer.contactFirstName?.takeIf { it.isNotBlank() },
            contact_last_name = customer.contactLastName?.takeIf { it.isNotBlank() },
            customerId = customer.customerId,
        )
    }
}
