/*
 * Renders the catalog screen's modal overlays: the sales-cap upgrade sheet, variant picker, amount
 * pad, price-tier confirmation and barcode scanner. Each is shown from a flag or nullable product
 * that the caller holds, and each reports closing through the caller's dismiss callback, so
 * visibility stays owned by the caller. Cart and stock figures are read from catalogState for the
 * active customer, and every change goes back through catalogScreenModel.onAction. The checks are
 * independent, so more than one overlay can compose in the same pass.
 */
package com.garmenix.project.ui.screens.composables.catalog.content

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import cafe.adriel.voyager.navigator.Navigator
import com.garmenix.project.app.supportsBarcodeScanning
import com.garmenix.project.domain.models.PriceTier
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.ui.screens.catalog.CatalogAction
import com.garmenix.project.ui.screens.catalog.CatalogScreenModel
import com.garmenix.project.ui.screens.catalog.CatalogUiState
import com.garmenix.project.ui.screens.catalog.displayName
import com.garmenix.project.ui.screens.catalog.resolvePriceForTier
import com.garmenix.project.ui.screens.composables.barcode.BarcodeScanCartSheet
import com.garmenix.project.ui.screens.composables.catalog.SalesCapUpgradeSheet
import com.garmenix.project.ui.screens.composables.catalog.components.VariantPickerSheet
import com.garmenix.project.ui.screens.composables.catalog.components.amountpad.CatalogAmountPadSheet
import com.garmenix.project.ui.screens.composables.common.OraConfirmDialog
import com.garmenix.project.ui.screens.inventory.product.ProductUiState
import com.garmenix.project.ui.screens.profile.SubscriptionScreen
import kotlinx.coroutines.launch

@Composable
fun CatalogOverlayDialogs(
    catalogState: CatalogUiState,
    productState: ProductUiState,
    catalogScreenModel: CatalogScreenModel,
    navigator: Navigator,
    snackbarHostState: SnackbarHostState,
    allProducts: List<ProductDomain>,
    currentPriceTier: PriceTier,
    showSalesCapSheet: Boolean,
    onDismissSalesCapSheet: () -> Unit,
    variantPickerProduct: ProductDomain?,
    onDismissVariantPicker: () -> Unit,
    amountPadProduct: ProductDomain?,
    onDismissAmountPad: () -> Unit,
    pendingPriceTierChange: PriceTier?,
    onDismissPendingPriceTierChange: () -> Unit,
    showBarcodeScanner: Boolean,
    onShowBarcodeScannerChange: (Boolean) -> Unit,
) {
    // Remembered across recompositions and used only to launch the snackbar when no order is open.
    val scope = rememberCoroutineScope()
    // Both the caller's flag and the state's salesCapReached must be true. Upgrading dismisses the
    // sheet before pushing the subscription screen with "Starter" preselected.
    if (showSalesCapSheet && catalogState.salesCapReached) {
        SalesCapUpgradeSheet(
            dailyCap = catalogState.dailySalesCapForFreeTier,
            onUpgradeClick = {
                onDismissSalesCapSheet()
                navigator.push(SubscriptionScreen(preselectedTier = "Starter"))
            },
            onDismiss = onDismissSalesCapSheet,
        )
    }

    // The picker gets the active customer's quantity map, or an empty map when that customer has
    // no entry. Every quantity change is sent as UpdateVariantProduct tied to the same parent.
    variantPickerProduct?.let { vp ->
        VariantPickerSheet(
            parent = vp,
            cartQuantities = catalogState.customerOrderQuantities[catalogState.activeCustomerId] ?: emptyMap(),
            attributeTypes = productState.variantAttributeTypes,
            priceTier = currentPriceTier,
            onQuantityChanged = { variant, qty ->
                catalogScreenModel.onAction(
                    CatalogAction.UpdateVariantProduct(
                        parent = vp,
                        variant = variant,
                        quantity = qty,
                    ),
                )
            },
            onDismiss = onDismissVariantPicker,
        )
    }

    // A missing cart entry counts as 0.0, so a product not yet in the cart opens the pad at zero.
    amountPadProduct?.let { apProd ->
        val currentQtyInCart =
            catalogState.customerOrderQuantities[catalogState.activeCustomerId]?.get(
                apProd.id,
            ) ?: 0.0
        // Uses the live remaining quantity from state when present and falls back to the product's
        // currentStock otherwise.
        val stockAvail = catalogState.productItemQuantities[apProd.id] ?: apProd.currentStock
        // The cap adds the quantity already in the cart back onto the available stock. For
        // example, 3 available with 2 in the cart gives a cap of Quantity.round(5.0). Confirming
        // sends the final quantity and line total, then closes the pad.
        CatalogAmountPadSheet(
            productName = apProd.name,
            unit = apProd.unit.orEmpty(),
            unitPrice = resolvePriceForTier(apProd, tier = currentPriceTier),
            currentQuantity = currentQtyInCart,
            maxQuantity =
                com.garmenix.project.domain.utils.Quantity
                    .round(stockAvail + currentQtyInCart),
            onConfirm = { finalQty, lineTotal ->
                catalogScreenModel.onAction(CatalogAction.UpdateProduct(apProd, finalQty, lineTotal))
                onDismissAmountPad()
            },
            onDismiss = onDismissAmountPad,
        )
    }

    // Confirming clears the pending change before dispatching UpdatePriceTier. Dismissing only
    // clears it, so the current tier stays in effect.
    pendingPriceTierChange?.let { nextTier ->
        OraConfirmDialog(
            title = "Change price tier?",
            message =
                "This order already has items in the cart. Changing from " +
                    "${currentPriceTier.displayName()} to ${nextTier.displayName()} can affect pricing " +
                    "in the same order. Continue?",
            confirmLabel = "Continue",
            onConfirm = {
                onDismissPendingPriceTierChange()
                catalogScreenModel.onAction(CatalogAction.UpdatePriceTier(nextTier))
            },
            onDismiss = onDismissPendingPriceTierChange,
        )
    }

    if (showBarcodeScanner && supportsBarcodeScanning) {
        // With no active order, the request is reset during composition and a short snackbar asks
        // the user to create an order, so the scanner sheet never opens.
        if (catalogState.activeCustomerId == null) {
            onShowBarcodeScannerChange(false)
            scope.launch {
                snackbarHostState.showSnackbar(
                    message = "Please create an order first",
                    duration = androidx.compose.material3.SnackbarDuration.Short,
                )
            }
        } else {
            // Cart edits from scanning are sent as UpdateProduct with the item and new quantity
            // only, with no line total.
            BarcodeScanCartSheet(
                products = allProducts,
                cart = catalogState.customerOrderQuantities[catalogState.activeCustomerId] ?: emptyMap(),
                allProductQuantities = catalogState.productItemQuantities,
                onUpdateCart = { product, newQty ->
                    catalogScreenModel.onAction(
                        CatalogAction.UpdateProduct(
                            item = product,
                            quantity = newQty,
                        ),
                    )
                },
                onDismiss = { onShowBarcodeScannerChange(false) },
            )
        }
    } else if (showBarcodeScanner && !supportsBarcodeScanning) {
        // On platforms without barcode support, the flag is reset so the request does not stay
        // pending.
        onShowBarcodeScannerChange(false)
    }
}
