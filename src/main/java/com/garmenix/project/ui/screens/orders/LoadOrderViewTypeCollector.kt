/*
 * Each string emitted by a flow is written into the screen model's state as orderViewType.
 */
package com.garmenix.project.ui.screens.orders

import kotlinx.coroutines.flow.FlowCollector

internal class LoadOrderViewTypeCollector(
    private val screenModel: OrderScreenModel,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        screenModel.updateState { it.copy(orderViewType = value) }
    }
}
