/*
 * Adapts an order screen model into a plain function that forwards each order action to its
 * onAction.
 */
package com.garmenix.project.ui.screens.accounts

import com.garmenix.project.ui.screens.orders.OrderAction
import com.garmenix.project.ui.screens.orders.OrderScreenModel

class OrderActionHandler(
    private val model: OrderScreenModel
) : (OrderAction) -> Unit {
    override fun invoke(action: OrderAction) {
        model.onAction(action)
    }
}
