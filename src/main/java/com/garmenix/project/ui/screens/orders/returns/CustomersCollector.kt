/*
 * Collects the business's customers into the return screen state, replacing the whole list on each
 * emission.
 */
package com.garmenix.project.ui.screens.orders.returns

import com.garmenix.project.domain.models.supabase.CustomerDomain

import kotlinx.coroutines.flow.FlowCollector

private class CustomersCollector(
    private val model: OrderReturnScreenModel
) : FlowCollector<List<CustomerDomain>> {
    override suspend fun emit(value: List<CustomerDomain>) {
        model.updateState { it.copy(customers = value) }
    }
}
