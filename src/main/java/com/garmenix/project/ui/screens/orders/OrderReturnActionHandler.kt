package com.garmenix.project.ui.screens.orders

import com.garmenix.project.ui.screens.orders.returns.OrderReturnScreenModel

/**
 * Adapts [OrderReturnScreenModel.onAction] to a plain function reference for composable call sites.
 */
internal fun orderReturnActionHandler(model: OrderReturnScreenModel) = model::onAction
