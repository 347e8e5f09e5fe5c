package com.garmenix.project.domain.repositories

import com.garmenix.project.domain.models.admin.ScreenViewKey
import com.garmenix.project.domain.utils.DataResult

/**
 * businessId scopes each recorded view; failures come back as DataResult.
 */
interface ScreenViewRepository {
    /**
     * Records that a user has viewed a particular screen.
     */
    suspend fun recordScreenView(businessId: String, screenKey: ScreenViewKey): DataResult<Boolean>
}
