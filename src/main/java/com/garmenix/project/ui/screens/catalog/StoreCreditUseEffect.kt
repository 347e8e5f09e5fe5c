package com.garmenix.project.ui.screens.catalog

import androidx.compose.runtime.State

import com.garmenix.project.domain.services.StoreCreditUse
import com.garmenix.project.domain.services.StoreCreditUseRouter

/**
 * Side-effect coroutine for the store-credit-use `LaunchedEffect`: when the
 * router has a pending "Use Credit" request, kicks off the customer load,
 * opens that customer, then clears the router.
 */
internal suspend fun storeCreditUseEffect(
    catalogScreenModel: CatalogScreenModel,
    storeCreditUseRouter: StoreCreditUseRouter,
    pendingStoreCreditUseDelegate: State<StoreCreditUse?>,
) {
    // With no pending request, nothing is dispatched and the router is left as is.
    val target = pendingStoreCreditUseDelegate.value ?: return
    catalogScreenModel.onAction(
        CatalogAction.FetchOrdersForUser(target.businessId, target.userId),
    )
    catalogScreenModel.onAction(
        CatalogAction.SelectCustomer(target.orderId),
    )
    // Cleared only after both dispatches. If either throws, the request stays pending.
    storeCreditUseRouter.consumeOpen()
}
