package com.garmenix.project.ui.screens.orders

/**
 * Adapts [OrderScreenModel.onAction] to a plain function reference for composable call sites.
 */
internal fun orderActionHandler(model: OrderScreenModel) = model::onAction
