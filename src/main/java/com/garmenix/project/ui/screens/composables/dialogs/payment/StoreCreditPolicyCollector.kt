/*
 * Turns each emitted return policy into the model's policyAllowsStoreCredit flag, treating a null
 * policy as not allowing credit, then has the model recompute store credit availability.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import com.garmenix.project.domain.models.ReturnPolicyDomain
import com.garmenix.project.domain.utils.allowsKeepingCredit
import kotlinx.coroutines.flow.FlowCollector

internal class StoreCreditPolicyCollector(
    private val model: PaymentScreenModel,
) : FlowCollector<ReturnPolicyDomain?> {
    override suspend fun emit(value: ReturnPolicyDomain?) {
        val policy = value
        model.policyAllowsStoreCredit = policy?.allowsKeepingCredit() ?: false
        model.applyStoreCreditAvailability()
    }
}
