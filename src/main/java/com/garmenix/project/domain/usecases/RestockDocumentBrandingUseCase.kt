package com.garmenix.project.domain.usecases

import com.garmenix.project.domain.models.RestockDocumentBranding
import com.garmenix.project.domain.repositories.SubscriptionRepository
import com.garmenix.project.domain.repositories.sqldelight.BusinessLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ReceiptBrandingLocalRepository
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.first

/**
 * Resolves the branding of the restock documents.
 *
 * Accent color and logo are only kept with access to
 * [GatedFeature.ReceiptCustomization]; the business identity is always
 * resolved, falling back to the caller-provided name.
 */
class RestockDocumentBrandingUseCase(
    private val businessLocal: BusinessLocalRepository,
    private val brandingLocal: ReceiptBrandingLocalRepository,
    private val subscriptionRepository: SubscriptionRepository,
) {

    suspend operator fun invoke(businessId: String, fallbackName: String): RestockDocumentBranding {
        // A non-success lookup yields null, so the fallback name is used instead of failing.
        val business = (businessLocal.getBusinessById(businessId) as? DataResult.Success)?.data
        // Takes one snapshot of the branding; later changes are not picked up.
        val branding = brandingLocal.observeBranding(businessId).first()
        // Entitlement is checked once against the current subscription status.
        val hasGrowthAccess = EntitlementUseCase.check(
            GatedFeature.ReceiptCustomization,
            subscriptionRepository.observeStatus().first(),
        ).isAllowed
        return restockDocumentBranding(businessId, fallbackName, business, branding, hasGrowthAccess)
    }
}
