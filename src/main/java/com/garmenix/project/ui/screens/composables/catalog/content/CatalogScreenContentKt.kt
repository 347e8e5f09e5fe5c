package com.garmenix.project.ui.screens.composables.catalog.content

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import cafe.adriel.voyager.navigator.Navigator
import com.garmenix.project.domain.models.PriceTier
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductSellingUnitDomain
import com.garmenix.project.ui.screens.catalog.CatalogAction
import com.garmenix.project.ui.screens.catalog.CatalogScreenModel
import com.garmenix.project.ui.screens.catalog.CatalogUiState
import com.garmenix.project.ui.screens.composables.catalog.content.utils.findCategoryName
import com.garmenix.project.ui.screens.composables.catalog.printer.PrinterQuickSheetModel
import com.garmenix.project.ui.screens.composables.catalog.printer.PrinterStatusButton
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowUiState
import com.garmenix.project.ui.screens.inventory.product.ProductAction
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.screens.storesettings.StoreSettingsScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// State accessors for the catalog screen's remembered values, the action helpers
// that forward user events to the catalog and product models, and the printer
// status section shown in the catalog content.

private fun ShowBarcodeScanner(state: MutableState<Boolean>): Boolean = state.value
/**
 * Each name is overloaded: the one-argument form reads the state and the two-argument form writes
 * it.
 */
private fun ShowBarcodeScanner(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun VariantPickerProduct(state: MutableState<ProductDomain?>): ProductDomain? = state.value
private fun VariantPickerProduct(state: MutableState<ProductDomain?>, value: ProductDomain?) { state.value = value }
private fun AmountPadProduct(state: MutableState<ProductDomain?>): ProductDomain? = state.value
private fun AmountPadProduct(state: MutableState<ProductDomain?>, value: ProductDomain?) { state.value = value }
private fun ShowSalesCapSheet(state: MutableState<Boolean>): Boolean = state.value
private fun ShowSalesCapSheet(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun SearchExpanded(state: MutableState<Boolean>): Boolean = state.value
private fun SearchExpanded(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun SearchQuery(state: MutableState<String>): String = state.value
private fun SearchQuery(state: MutableState<String>, value: String) { state.value = value }
private fun PendingPriceTierChange(state: MutableState<PriceTier?>): PriceTier? = state.value
private fun PendingPriceTierChange(state: MutableState<PriceTier?>, value: PriceTier?) { state.value = value }
private fun ShowServices(state: MutableState<Boolean>): Boolean = state.value
private fun ShowServices(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun CatalogScreenModel.setSelectedFlow(flow: FacetFlowDomain?) {
    onAction(CatalogAction.SetSelectedFlow(flow))
}

private fun CatalogScreenModel.setCategoryPath(path: List<FacetFlowCategoryDomain>) {
    onAction(CatalogAction.SetCategoryPath(path))
}

@Composable
private fun PrinterStatusSection(
    catalogState: CatalogUiState,
    businessId: String?,
    activeBusiness: BusinessDomain,
    canOpenStoreSettings: Boolean,
    isLargeScreen: Boolean,
    navigator: Navigator,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
) {
    // Remembered so the callbacks keep their identity across recompositions.
    val onOpenStoreSettings = remember(navigator) {
        { navigator.push(StoreSettingsScreen(autoReturnToStoreHome = true)) }
    }
    // Each message launches its own coroutine because showSnackbar suspends until the snackbar is
    // dismissed, and this keeps the callback from blocking.
    val onMessage: (String) -> Unit = remember(scope, snackbarHostState) {
        { msg: String -> scope.launch { snackbarHostState.showSnackbar(msg) } }
    }
    PrinterStatusButton(
        PrinterQuickSheetModel(
            catalogState.printerConfig,
            businessId.orEmpty(),
            activeBusiness.name,
            catalogState.documentSettings,
            canOpenStoreSettings,
            !isLargeScreen,
            onOpenStoreSettings,
            onMessage,
        ),
    )
}

/**
 * With a null businessId nothing is dispatched and the order is left in place, with no message to
 * the user.
 */
private fun CatalogScreenModel.deleteOrder(businessId: String?, orderId: String) {
    businessId?.let {
        onAction(CatalogAction.DeleteOrder(orderId, it))
    }
}

private fun CatalogScreenModel.updateCategoryPath(
    categoryPath: List<FacetFlowCategoryDomain>,
    index: Int,
) {
    // Keeps the categories up to and including the tapped index, so [A, B, C] with index 1 becomes
    // [A, B]. An index of -1 clears the path, an index past the end keeps the whole path, and any
    // index below -1 makes take throw.
    setCategoryPath(categoryPath.take(index + 1))
}

/**
 * The services view is hidden first so that the chosen flow shows products. The path is then
 * cleared so categories from the previous flow do not stay selected.
 */
private fun CatalogScreenModel.selectFlow(showServices: MutableState<Boolean>, flow: FacetFlowDomain) {
    ShowServices(showServices, false)
    setSelectedFlow(flow)
    setCategoryPath(emptyList())
}

private fun CatalogScreenModel.appendCategory(
    categoryPath: List<FacetFlowCategoryDomain>,
    category: FacetFlowCategoryDomain,
) {
    // The plus operator builds a new list and leaves the caller's path unchanged. The same
    // category can be appended twice.
    setCategoryPath(categoryPath + category)
}

private fun CatalogScreenModel.updateProductQuantity(
    product: ProductDomain,
    quantity: Double,
) {
    onAction(CatalogAction.UpdateProduct(product, quantity))
}

private fun CatalogScreenModel.updateSellingUnitCount(
    product: ProductDomain,
    unit: ProductSellingUnitDomain,
    count: Double,
) {
    onAction(CatalogAction.UpdateSellingUnit(product, unit, count))
}

private fun ProductScreenModel.toggleFavorite(productId: String) {
    onAction(ProductAction.ToggleFavorite(productId))
}

private fun CatalogScreenModel.updateProductListDisplayMode(mode: String) {
    onAction(CatalogAction.SaveProductListDisplayMode(mode))
}

private fun FacetFlowUiState.categoryName(categoryId: String): String {
    return findCategoryName(categoryId)
}

// Updates the local toggle and persists the chosen catalog item type.
private fun CatalogScreenModel.setShowServices(showServices: MutableState<Boolean>, show: Boolean) {
    ShowServices(showServices, show)
    // The persisted item type is always one of two values, "services" or "products".
    onAction(CatalogAction.SaveCatalogItemType(if (show) "services" else "products"))
}

/**
 * Switching between services and products also drops the selected flow and the category path, so
 * the catalog restarts at its top level.
 */
private fun CatalogScreenModel.toggleServices(showServices: MutableState<Boolean>, show: Boolean) {
    setShowServices(showServices, show)
    setSelectedFlow(null)
    setCategoryPath(emptyList())
}
