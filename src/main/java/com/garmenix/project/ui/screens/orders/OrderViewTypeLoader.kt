package com.garmenix.project.ui.screens.orders

/**
 * Asks the screen model to load the order view type.
 */
internal fun loadOrderViewType(orderScreenModel: OrderScreenModel) {
    // Each call sends the action again; nothing here skips repeat calls.
    orderScreenModel.onAction(OrderAction.LoadOrderViewType)
}
