package com.garmenix.project.domain.usecases

import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.domain.preference.AppPreferenceManager
import com.garmenix.project.domain.repositories.sqldelight.BusinessLocalRepository
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.first

/**
 * Identifies the active business for analytics breakdowns.
 *
 * Emits an `identify(businessId, userId)` call whenever business context is available,
 * then attaches the business name, type and country as business properties.
 */
class IdentifyBusinessAnalyticsUseCase(
    private val preferenceManager: AppPreferenceManager,
    private val businessLocalRepository: BusinessLocalRepository,
    private val analyticsTracker: AnalyticsTracker,
) {
    private var lastIdentity: String? = null

    suspend operator fun invoke(businessId: String) {
        val userId = preferenceManager.readUserId().first().orEmpty()
        if (userId.isBlank()) return

        // Re-identify only when the user/business pair changes.
        val identity = "$userId:$businessId"
        if (identity == lastIdentity) return

        analyticsTracker.identify(businessId = businessId, userId = userId)

        when (val result = businessLocalRepository.getBusinessById(businessId)) {
            is DataResult.Success -> {
                val business = result.data ?: return
                analyticsTracker.setBusinessProperties(
                    businessId = businessId,
                    properties = mapOf(
                        "name" to business.name,
                        "business_type" to business.businessType.name,
                        "country" to (business.addressCountry ?: ""),
                    ),
                )
                lastIdentity = identity
            }
            is DataResult.Error -> Unit
        }
    }
}
