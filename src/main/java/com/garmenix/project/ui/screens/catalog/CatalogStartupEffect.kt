/*
 * Starts the catalog screen's data loading once both a business id and a user id are known, by
 * sending a fixed sequence of actions to five screen models. The catalog model first starts
 * observing orders. Next the customer picker and regular-orders models begin observing the
 * business, and the catalog fetches the user's orders and refreshes today's sales count. Facet,
 * product and variant-attribute loads follow only when the auth state holds a current user. Every
 * action is issued one after another within the caller's coroutine.
 */
package com.garmenix.project.ui.screens.catalog

import androidx.compose.runtime.State

import com.garmenix.project.Logger
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.catalog.customerpicker.CustomerPickerAction
import com.garmenix.project.ui.screens.catalog.customerpicker.CustomerPickerScreenModel
import com.garmenix.project.ui.screens.catalog.regular.CatalogRegularOrdersAction
import com.garmenix.project.ui.screens.catalog.regular.CatalogRegularOrdersScreenModel
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowAction
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowScreenModel
import com.garmenix.project.ui.screens.inventory.product.ProductAction
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel

/**
 * Side-effect coroutine for the startup `LaunchedEffect`: wires up every
 * data-observer / fetch the screen needs on load. Failing dispatches are
 * logged and do not stop the remaining ones.
 */
internal suspend fun catalogStartupEffect(
    resolvedBusinessId: String?,
    resolvedUserId: String?,
    customerPickerScreenModel: CustomerPickerScreenModel,
    regularOrdersScreenModel: CatalogRegularOrdersScreenModel,
    catalogScreenModel: CatalogScreenModel,
    authStateDelegate: State<AuthenticationUiState>,
    facetFlowScreenModel: FacetFlowScreenModel,
    productScreenModel: ProductScreenModel,
) {
    // If either id is still null, the function returns before dispatching anything, so all of this
    // loading waits for a run where both ids are resolved.
    val bId = resolvedBusinessId ?: return
    val uid = resolvedUserId ?: return

    runCatching {
        catalogScreenModel.onAction(
            CatalogAction.ObserveOrders(bId, uid),
        )
    }.onFailure {
        Logger.logError("CatalogScreen startup failed at ObserveOrders", it)
    }
    // Unlike the calls around them, these two Observe dispatches are not wrapped in runCatching,
    // so an exception thrown here leaves the function and skips every later dispatch.
    customerPickerScreenModel.onAction(
        CustomerPickerAction.Observe(bId),
    )
    regularOrdersScreenModel.onAction(
        CatalogRegularOrdersAction.Observe(bId),
    )
    runCatching {
        catalogScreenModel.onAction(
            CatalogAction.FetchOrdersForUser(bId, uid),
        )
    }.onFailure {
        Logger.logError("CatalogScreen startup failed at FetchOrdersForUser", it)
    }
    runCatching {
        catalogScreenModel.onAction(
            CatalogAction.RefreshTodaysSalesCount(bId),
        )
    }.onFailure {
        Logger.logError("CatalogScreen startup failed at RefreshTodaysSalesCount", it)
    }
    // The auth state is read only once, at this point, so a user id that appears later does not
    // start these three loads within this call.
    if (authStateDelegate.value.currentUserId != null) {
        runCatching {
            facetFlowScreenModel.onAction(
                FacetFlowAction.FetchFacetFlows(bId),
            )
        }.onFailure {
            Logger.logError("CatalogScreen startup failed at FetchFacetFlows", it)
        }
        runCatching {
            productScreenModel.onAction(
                ProductAction.FetchProductItems(bId),
            )
        }.onFailure {
            Logger.logError("CatalogScreen startup failed at FetchProductItems", it)
        }
        runCatching {
            productScreenModel.onAction(
                ProductAction.LoadVariantAttributeTypes(bId),
            )
        }.onFailure {
            Logger.logError("CatalogScreen startup failed at LoadVariantAttributeTypes", it)
        }
    }
}
