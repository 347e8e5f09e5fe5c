/*
 * Binds a business id to the expense policy pull as a no-argument suspend function returning its
 * Boolean.
 */
package com.garmenix.project.data.sync

internal class RefreshRemoteDataGroupsExpensePolicyPull(
    private val syncEngine: SyncEngineImpl,
    private val businessId: String,
) : suspend () -> Boolean {
    override suspend fun invoke(): Boolean =
        syncEngine.dependencies.expensePolicySync.pull(businessId)
}
