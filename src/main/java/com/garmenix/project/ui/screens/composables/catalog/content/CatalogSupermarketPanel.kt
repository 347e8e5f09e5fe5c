/*
 * Shows the supermarket-style product table for the catalog and turns its callbacks into actions
 * on the catalog screen model. Quantity changes, additions and removals all become UpdateProduct
 * actions, and selling-unit picks become UpdateSellingUnit actions. Checkout reads the model's
 * current state, finds the order for the active customer and snapshots it. The snapshot goes to
 * completeOrder and then the payment dialog is toggled; otherwise a snackbar explains why checkout
 * stopped.
 */
package com.garmenix.project.ui.screens.composables.catalog.content

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.ui.screens.catalog.CatalogAction
import com.garmenix.project.ui.screens.catalog.CatalogScreenModel
import com.garmenix.project.ui.screens.catalog.CatalogUiState
import com.garmenix.project.ui.screens.composables.catalog.content.utils.catalogSnapshot
import com.garmenix.project.ui.screens.composables.catalog.content.utils.resolveOrderById
import com.garmenix.project.ui.screens.composables.catalog.supermarket.SupermarketTableCatalog
import kotlinx.coroutines.launch

@Composable
fun CatalogSupermarketPanel(
    padding: PaddingValues,
    modifier: Modifier,
    catalogState: CatalogUiState,
    allProducts: List<ProductDomain>,
    visibleOrder: OrderDomain?,
    catalogScreenModel: CatalogScreenModel,
    snackbarHostState: SnackbarHostState,
    completeOrder: (OrderDomain) -> Unit,
    onTogglePaymentDialog: () -> Unit,
    printerStatusButton: @Composable () -> Unit,
) {
    // Checkout runs in a plain callback, but showSnackbar suspends, so it needs this
    // composition-bound scope. Any pending snackbar job is cancelled when the panel leaves
    // composition.
    val scope = rememberCoroutineScope()

    Box(
        modifier = modifier
            .fillMaxSize()
            .padding(padding)
    ) {
        // The table renders visibleOrder, but checkout does not use it. Adding and updating send
        // the same action with the chosen quantity, and removing sends a quantity of 0.0.
        SupermarketTableCatalog(
            products = allProducts,
            currentOrder = visibleOrder,
            productItemQuantities = catalogState.productItemQuantities,
            onQuantityUpdate = { product, quantity ->
                catalogScreenModel.onAction(CatalogAction.UpdateProduct(product, quantity))
            },
            onProductAdd = { product, quantity ->
                catalogScreenModel.onAction(CatalogAction.UpdateProduct(product, quantity))
            },
            onProductRemove = { product ->
                catalogScreenModel.onAction(CatalogAction.UpdateProduct(product, 0.0))
            },
            printerStatusButton = printerStatusButton,
            onCheckout = {
                // Read the latest state so checkout uses the live order, not the one captured at composition
                val state = catalogScreenModel.state.value
                val liveOrder = state.resolveOrderById(state.activeCustomerId)
                val orderToUse = liveOrder?.let(::catalogSnapshot)

                if (orderToUse == null || orderToUse.items.isEmpty()) {
                    // The message depends on which check failed. A null liveOrder gives "No active
                    // order found". An order whose snapshot has zero items gives the prompt to add
                    // items.
                    scope.launch {
                        snackbarHostState.showSnackbar(
                            message = if (liveOrder == null) "No active order found" else "Please add items before proceeding to payment",
                            duration = SnackbarDuration.Long
                        )
                    }
                } else {
                    // The snapshot is handed over before the dialog is toggled, so completeOrder
                    // receives the order for the payment step before the dialog opens.
                    completeOrder(orderToUse)
                    onTogglePaymentDialog()
                }
            },
            sellingUnitsByProduct = catalogState.sellingUnitsByProduct,
            onSellingUnitSelected = { product, sellingUnit, count ->
                catalogScreenModel.onAction(CatalogAction.UpdateSellingUnit(product, sellingUnit, count))
            }
        )
    }
}
