package com.garmenix.project.data.sync

import kotlin.time.Instant

/**
 * Pulls return approvals changed since the given instant.
 */
internal class ReturnApprovalPull(
    private val engine: SyncEngineImpl,
    private val businessId: String,
) {

    /**
     * The since is handed to the return-approval sync unchanged.
     */
    suspend operator fun invoke(since: Instant): Boolean =
        engine.dependencies.returnApprovalSync.pull(businessId, since)
}
