package com.garmenix.project.domain.repositories.supabase

import com.garmenix.project.domain.models.FeatureVisitDomain
import com.garmenix.project.domain.utils.DataResult

/** Uploads feature-visit usage records to Supabase. */
interface FeatureUsageRepository {
    /**
     * Upload [visits] for [businessId] from the device [deviceId].
     *
     * @return the number of rows uploaded.
     */
    suspend fun uploadVisits(
        businessId: String,
        deviceId: String,
        visits: List<FeatureVisitDomain>,
    ): DataResult<Int>
}
