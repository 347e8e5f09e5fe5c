/*
 * Turns each subscription status into the model's planAllowsStoreCredit flag by checking the
 * Returns feature with EntitlementUseCase, so a null status gets the Free plan's result, then has
 * the model recompute store credit availability.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import com.garmenix.project.domain.repositories.SubscriptionStatus
import com.garmenix.project.domain.usecases.EntitlementUseCase
import com.garmenix.project.domain.usecases.GatedFeature
import kotlinx.coroutines.flow.FlowCollector

internal class SubscriptionStatusCollector(
    private val model: PaymentScreenModel,
) : FlowCollector<SubscriptionStatus?> {
    override suspend fun emit(value: SubscriptionStatus?) {
        val status = value
        model.planAllowsStoreCredit =
            EntitlementUseCase
                .check(GatedFeature.Returns, status ?: SubscriptionStatus.Free)
                .isAllowed
        model.applyStoreCreditAvailability()
    }
}
