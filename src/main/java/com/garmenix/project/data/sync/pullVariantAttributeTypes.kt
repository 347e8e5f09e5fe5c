package com.garmenix.project.data.sync

/**
 * Pulls the variant attribute types for [businessId]. Returns whether the
 * pull succeeded.
 */
internal suspend fun SyncEngineImpl.pullVariantAttributeTypes(businessId: String): Boolean =
    pullCoordinator.pullVariantAttributeTypesInternal(businessId)
