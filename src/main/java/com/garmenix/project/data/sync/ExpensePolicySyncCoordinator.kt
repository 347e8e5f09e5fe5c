package com.garmenix.project.data.sync

import com.garmenix.project.Logger
import com.garmenix.project.domain.models.supabase.ExpensePolicyDomain
import com.garmenix.project.domain.repositories.sqldelight.ExpensePolicyLocalRepository
import com.garmenix.project.domain.repositories.supabase.ExpensePolicyRepository
import com.garmenix.project.domain.utils.DataResult

private const val TAG = "ExpensePolicySyncCoordinator"

/**
 * Owns the pull / push wiring for a business's expense policy.
 *
 * There is exactly one policy row per business, so there's no queue
 * processing loop: if the row is dirty we push it.
 */
class ExpensePolicySyncCoordinator(
    private val policyLocal: ExpensePolicyLocalRepository,
    private val policyRemote: ExpensePolicyRepository,
) {

    /**
     * Pushes this business's single policy row if it has unsynced changes.
     * On failure the error is recorded on the local row.
     */
    suspend fun pushPending(businessId: String) {
        // A failed local read is treated like having no dirty row, so nothing is pushed on this
        // pass.
        val local = policyLocal.getUnsyncedPolicy(businessId).let {
            (it as? DataResult.Success)?.data
        }
        if (local == null) return
        when (val result = policyRemote.pushPolicy(local)) {
            is DataResult.Success -> policyLocal.markPolicySynced(local)
            is DataResult.Error -> {
                Logger.logError("$TAG: push policy for $businessId failed: ${result.message}")
                // The error is logged and recorded on the local row. The row is not marked synced
                // here, only on success.
                policyLocal.markPolicySyncFailed(businessId, result.message)
            }
        }
    }

    /**
     * Fetches the business's policy and stores it locally. A missing remote
     * row is not an error; only a failed fetch returns false.
     */
    suspend fun pull(businessId: String): Boolean {
        val result = policyRemote.fetchPolicy(businessId)
        return when (result) {
            is DataResult.Success -> {
                // A null payload means the server has no row yet. The local copy is left untouched
                // and this counts as success.
                val policy = result.data ?: return true
                policyLocal.savePolicyFromRemote(policy)
                true
            }
            is DataResult.Error -> {
                Logger.logError("$TAG: pull failed: ${result.message}")
                false
            }
        }
    }
}
