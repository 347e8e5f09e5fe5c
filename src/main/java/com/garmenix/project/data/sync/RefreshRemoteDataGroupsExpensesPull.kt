/*
 * Binds a business id to the pull coordinator's expense pull, exposed as a no-argument suspend
 * function returning its Boolean.
 */
package com.garmenix.project.data.sync

internal class RefreshRemoteDataGroupsExpensesPull(
    private val syncEngine: SyncEngineImpl,
    private val businessId: String,
) : suspend () -> Boolean {
    override suspend fun invoke(): Boolean =
        syncEngine.pullCoordinator.pullExpensesInternal(businessId)
}
