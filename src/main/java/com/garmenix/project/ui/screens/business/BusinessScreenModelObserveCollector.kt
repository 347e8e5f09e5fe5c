/*
 * Collects the stream for one observed business and keeps the screen model in step with it. A
 * non-null value is enriched with membership context, saved locally and written into the UI state.
 * Its business, inventory and user ids are then saved as preferences on a coroutine in the given
 * scope. The caller owns the firstEmission flag, which ends loading on the first value only. A
 * null value is acted on only if it comes first: it clears stored business preferences, reports an
 * error and resets the state.
 */
package com.garmenix.project.ui.screens.business

import com.garmenix.project.Logger
import com.garmenix.project.domain.models.supabase.BusinessDomain
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch

internal class BusinessScreenModelObserveCollector(
    private val screenModel: BusinessScreenModel,
    private val scope: CoroutineScope,
    private val firstEmission: Ref.BooleanRef,
    private val businessId: String,
) : FlowCollector<BusinessDomain?> {

    override suspend fun emit(value: BusinessDomain?) {
        if (value != null) {
            // The enriched copy is what gets stored locally, put into state and persisted, so all
            // three agree.
            val businessWithCodes = screenModel.withMembershipContext(value)
            screenModel.businessLocal.insertBusiness(businessWithCodes)
            screenModel.updateState {
                copy(
                    businessId = businessWithCodes.businessId,
                    activeBusiness = flowOf(businessWithCodes),
                    businesses = if (businesses.isEmpty()) {
                        listOf(businessWithCodes)
                    } else {
                        businesses.map { business ->
                            if (business.businessId == businessWithCodes.businessId) {
                                businessWithCodes
                            } else {
                                business
                            }
                        }
                    },
                )
            }
            // This runs on its own coroutine, so emit does not wait for the preference writes. A
            // failure there is logged and does not end collection.
            scope.launch {
                try {
                    screenModel.preferenceRepository.saveBusinessId(
                        businessWithCodes.businessId,
                    )
                    businessWithCodes.inventoryId?.let { inventoryId ->
                        screenModel.preferenceRepository.saveInventoryId(inventoryId)
                    }
                    screenModel.authenticationRepository.getCurrentUserId()?.let { userId ->
                        screenModel.preferenceRepository.saveUserId(userId)
                    }
                } catch (e: Exception) {
                    Logger.logError(
                        "BusinessScreenModel: failed to persist active business/inventory id for ${businessWithCodes.businessId}",
                        e,
                    )
                }
            }
            // The flag is cleared on the first value, so a later null is ignored too.
            if (firstEmission.element) {
                screenModel.setLoading(false)
                firstEmission.element = false
            }
        } else {
            // Only a null first emission means the stored business is invalid; later nulls are ignored.
            if (firstEmission.element) {
                Logger.log(
                    "BusinessScreenModel: observeBusiness first emission was null businessId=$businessId",
                    "BusinessScreenModel",
                )
                screenModel.clearInvalidBusinessPreferences()
                screenModel.handleError(
                    "We couldn't find that business. It may have been removed or your access is not ready yet.",
                )
                // The active business becomes an empty default BusinessDomain rather than null,
                // and the businesses list is left as it was.
                screenModel.updateState {
                    copy(
                        businessId = null,
                        activeBusiness = flowOf(BusinessDomain()),
                    )
                }
                screenModel.setLoading(false)
                firstEmission.element = false
            }
        }
    }
}
