/*
 * Delegates to the engine's pull coordinator for the held business, returning its boolean result
 * unchanged.
 */
package com.garmenix.project.data.sync

/**
 * Pulls restock request rows.
 */
internal class RestockRequestsPull(
    private val engine: SyncEngineImpl,
    private val businessId: String,
) {

    suspend operator fun invoke(): Boolean =
        engine.pullCoordinator.pullRestockRequestsInternal(businessId)
}
