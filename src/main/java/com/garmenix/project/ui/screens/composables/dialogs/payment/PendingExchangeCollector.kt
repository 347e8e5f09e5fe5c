/*
 * Forwards every emitted pending exchange, including null, straight to the model's showExchange,
 * with no filtering or state of its own.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import com.garmenix.project.domain.models.PendingExchangeDomain
import kotlinx.coroutines.flow.FlowCollector

internal class PendingExchangeCollector(
    private val model: PaymentScreenModel,
) : FlowCollector<PendingExchangeDomain?> {
    override suspend fun emit(value: PendingExchangeDomain?) {
        model.showExchange(value)
    }
}
