/*
 * Moves customer records between the local store and the remote repository for one business.
 * pushPending reads unsynced local customers and lets the retry gate choose which are due. It then
 * pushes each one and records the outcome both locally and in the gate. pull fetches remote
 * customers changed since an instant and upserts them locally.
 */
package com.garmenix.project.data.sync

import com.garmenix.project.Logger
import com.garmenix.project.data.sync.retry.SyncRetryGate
import com.garmenix.project.domain.repositories.sqldelight.CustomerLocalRepository
import com.garmenix.project.domain.repositories.supabase.CustomerRepository
import com.garmenix.project.domain.utils.DataResult
import kotlin.time.Instant

private const val TAG = "CustomerSyncCoordinator"
private const val TABLE = "customers"

/**
 * Pushes locally-created customers upstream, as far as the retry gate allows,
 * and pulls fresh snapshots down.
 */
class CustomerSyncCoordinator(
    private val customerLocal: CustomerLocalRepository,
    private val customerRemote: CustomerRepository,
    private val retryGate: SyncRetryGate,
) {
    suspend fun pushPending(businessId: String) {
        // A failed local query counts as an empty list, so nothing is pushed and nothing is
        // logged.
        val pending = (customerLocal.getUnsyncedCustomers(businessId) as? DataResult.Success)?.data ?: emptyList()
        // Gate tracks customers by customerId; only those it returns are pushed this round.
        val due = retryGate.due(TABLE, businessId, pending) { it.customerId }
        for (customer in due) {
            when (val r = customerRemote.pushCustomer(customer)) {
                is DataResult.Success -> {
                    customerLocal.markCustomerSynced(customer.customerId)
                    retryGate.succeeded(TABLE, customer.customerId)
                }
                is DataResult.Error -> {
                    Logger.logError("$TAG: push customer ${customer.customerId} failed: ${r.message}")
                    customerLocal.markCustomerSyncFailed(customer.customerId, r.message)
                    // One failure does not stop the loop; later customers are still attempted.
                    retryGate.failed(TABLE, businessId, customer.customerId, r.message)
                }
            }
        }
    }

    /**
     * Returns true when the remote customers were fetched and stored locally.
     */
    suspend fun pull(businessId: String, since: Instant?): Boolean {
        // A null since falls back to FULL_PULL_SINCE.
        return when (val r = customerRemote.fetchCustomers(businessId, since ?: FULL_PULL_SINCE)) {
            is DataResult.Success -> {
                // True only when fetch and local upsert both succeed; an upsert error returns
                // false unlogged.
                customerLocal.upsertCustomersFromRemote(r.data) is DataResult.Success
            }
            is DataResult.Error -> {
                Logger.logError("$TAG: pull failed: ${r.message}")
                false
            }
        }
    }
}
