/*
 * Picks the next feature tip to show a business from the due candidates that the what's-new
 * repository returns for a given time. Candidates are checked in the order returned. A tip passes
 * only if the subscription status grants its required plan and the business does not already seem
 * to use the feature. Usage checks read local repositories, auth settings, customer settings flows
 * or the business record itself. Each read happens only when a tip with that action is reached, so
 * the first passing tip stops all later reads.
 */
package com.garmenix.project.domain.usecases

import com.garmenix.project.domain.models.FeatureTipAction
import com.garmenix.project.domain.models.FeatureTipDomain
import com.garmenix.project.domain.models.FeatureTipPlan
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.MpesaConfigStatus
import com.garmenix.project.domain.models.supabase.OrderCustomerMode
import com.garmenix.project.domain.repositories.AuthSettingsRepository
import com.garmenix.project.domain.repositories.SubscriptionStatus
import com.garmenix.project.domain.repositories.WhatsNewRepository
import com.garmenix.project.domain.repositories.sqldelight.CustomerSettingsLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.FacetFlowLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.OrderLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.RegularOrderLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.RestockRequestLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.SupplierLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.UserLocalRepository
import com.garmenix.project.domain.utils.DataResult

import kotlinx.coroutines.flow.first

class FeatureTipUseCase(
    private val whatsNewRepository: WhatsNewRepository,
    private val supplierLocalRepository: SupplierLocalRepository,
    private val restockRequestLocalRepository: RestockRequestLocalRepository,
    private val userLocalRepository: UserLocalRepository,
    private val productLocalRepository: ProductLocalRepository,
    private val facetFlowLocalRepository: FacetFlowLocalRepository,
    private val orderLocalRepository: OrderLocalRepository,
    private val customerSettingsLocal: CustomerSettingsLocalRepository,
    private val regularOrderLocal: RegularOrderLocalRepository,
    private val authSettingsRepository: AuthSettingsRepository,
) {
    suspend fun nextTip(
        business: BusinessDomain,
        status: SubscriptionStatus,
        nowEpochMs: Long,
    ): FeatureTipDomain? {
        // Returns the first candidate that passes both filters, or null when the list is empty or
        // every candidate is filtered out.
        val candidates = whatsNewRepository.getDueTipCandidates(nowEpochMs)
        for (tip in candidates) {
            // The plan gate runs before the usage check, so tips the plan can't unlock never
            // trigger repository reads.
            if (!allows(status, tip.requires)) continue
            if (shouldSkip(tip.action, business)) continue
            return tip
        }
        return null
    }

    /**
     * FREE tips are always allowed, and each paid plan maps to exactly one status flag. A GROWTH
     * tip is rejected when hasGrowthAccess is false, even if hasFullAccess is true.
     */
    private fun allows(status: SubscriptionStatus, plan: FeatureTipPlan): Boolean =
        when (plan) {
            FeatureTipPlan.FREE -> true
            FeatureTipPlan.STARTER -> status.hasFullAccess
            FeatureTipPlan.GROWTH -> status.hasGrowthAccess
            FeatureTipPlan.PRO -> status.hasProAccess
        }

    // A tip is skipped when its feature is already in use or its state can't be read.
    private suspend fun shouldSkip(
        action: FeatureTipAction,
        business: BusinessDomain,
    ): Boolean {
        val businessId = business.businessId
        return when (action) {
            FeatureTipAction.CATEGORIES ->
                facetFlowLocalRepository.getFacetFlowsByBusinessId(businessId).isNonEmptyOrUnknown()

            FeatureTipAction.SUPPLIERS ->
                supplierLocalRepository.getSuppliersByBusinessId(businessId).isNonEmptyOrUnknown()

            FeatureTipAction.RESTOCK ->
                restockRequestLocalRepository.getRestockRequestsByBusinessId(businessId).isNonEmptyOrUnknown()

            FeatureTipAction.STAFF -> {
                // More than one user counts as in use, so a business with a single user, or an
                // empty user list, still gets the staff tip.
                when (val result = userLocalRepository.getUsersByBusinessId(businessId)) {
                    is DataResult.Success -> result.data.size > 1
                    is DataResult.Error -> true
                }
            }

            FeatureTipAction.SERVICES -> {
                when (val result = productLocalRepository.getProductsByBusinessId(businessId)) {
                    is DataResult.Success -> result.data.any { it.isService }
                    is DataResult.Error -> true
                }
            }

            FeatureTipAction.AUTH_SETTINGS ->
                when (val result = authSettingsRepository.getAuthSettings(businessId)) {
                    is DataResult.Success -> {
                        // Any one of these three flags being on counts as already configured.
                        result.data.requirePinOnAppOpen ||
                            result.data.requirePinOnAppResume ||
                            result.data.autoLogoutEnabled
                    }
                    is DataResult.Error -> true
                }

            FeatureTipAction.REGULAR_ORDERS -> {
                // first() suspends until the settings flow emits, then takes that single value.
                // When customers are hidden, the regular-orders tip is skipped whatever the order
                // count.
                val settings = customerSettingsLocal.observeSettings(businessId).first()
                if (settings.orderCustomerMode == OrderCustomerMode.HIDE) true
                else regularOrderLocal.observeRegularOrders(businessId).first().isNotEmpty()
            }

            FeatureTipAction.CUSTOMERS -> {
                val settings = customerSettingsLocal.observeSettings(businessId).first()
                // Skipped for every mode except HIDE, so the customers tip only appears while
                // customers are hidden.
                settings.orderCustomerMode != OrderCustomerMode.HIDE
            }

            // Any status other than NOT_CONFIGURED skips the tip.
            FeatureTipAction.MPESA ->
                business.mpesaConfigStatus != MpesaConfigStatus.NOT_CONFIGURED

            // Skipped below 50 completed orders: with 49 the tip is skipped, and with 50 it can be
            // shown.
            FeatureTipAction.SOCIALS ->
                orderLocalRepository.getCompletedOrderCount(businessId) < 50

            // Printer and NONE tips are never skipped here, so only the plan gate can filter them
            // out.
            FeatureTipAction.PRINTER -> false
            FeatureTipAction.NONE -> false
        }
    }

    /**
     * Shared by the three list-backed actions. A successful empty list returns false, so the tip
     * is shown.
     */
    private fun DataResult<List<*>>.isNonEmptyOrUnknown(): Boolean =
        when (this) {
            is DataResult.Success -> data.isNotEmpty()
            is DataResult.Error -> true
        }
}
