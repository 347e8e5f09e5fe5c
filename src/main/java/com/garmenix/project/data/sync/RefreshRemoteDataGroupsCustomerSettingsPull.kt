/*
 * Binds a business id to the customer settings pull, yielding a no-argument suspend function that
 * returns that pull's Boolean.
 */
package com.garmenix.project.data.sync

internal class RefreshRemoteDataGroupsCustomerSettingsPull(
    private val syncEngine: SyncEngineImpl,
    private val businessId: String,
) : suspend () -> Boolean {
    override suspend fun invoke(): Boolean =
        syncEngine.dependencies.customerSettingsSync.pull(businessId)
}
