package com.garmenix.project.data.sync

/**
 * Pulls the stock-adjustment requests for [businessId]. Returns whether the
 * pull succeeded.
 */
internal suspend fun SyncEngineImpl.pullStockAdjustmentRequests(businessId: String): Boolean =
    pullCoordinator.pullStockAdjustmentRequestsInternal(businessId)
