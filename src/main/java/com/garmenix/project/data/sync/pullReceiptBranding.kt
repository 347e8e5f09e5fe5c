package com.garmenix.project.data.sync

/**
 * Pulls the receipt branding for [businessId]. Returns whether the pull
 * succeeded.
 */
internal suspend fun SyncEngineImpl.pullReceiptBranding(businessId: String): Boolean =
    dependencies.receiptBrandingSync.pull(businessId)
