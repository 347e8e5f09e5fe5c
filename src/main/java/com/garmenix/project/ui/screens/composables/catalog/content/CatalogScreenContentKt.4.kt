package com.garmenix.project.ui.screens.composables.catalog.content

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.Navigator
import com.garmenix.project.domain.models.PriceTier
import com.garmenix.project.domain.models.supabase.AccessAction
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.usecases.AccessManagerUseCase
import com.garmenix.project.ui.screens.catalog.CatalogOrderCustomerActions
import com.garmenix.project.ui.screens.catalog.CatalogScreenModel
import com.garmenix.project.ui.screens.catalog.CatalogUiState
import com.garmenix.project.ui.screens.composables.dialogs.payment.PaymentScreenModel
import com.garmenix.project.ui.screens.composables.dialogs.payment.PaymentUiState
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowUiState
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.screens.inventory.product.ProductUiState
import com.garmenix.project.ui.screens.user.UserUiState
import kotlinx.coroutines.CoroutineScope

/**
 * Lays out the catalog screen: top bar, scaffold body and overlay dialogs. Dialog visibility
 * arrives as MutableState so the dismiss callbacks below can write it back. Closing the sales cap
 * sheet sets false, and closing the variant picker or amount pad sets null. Price tier and scanner
 * state go through the helper functions.
 */
@Composable
private fun BoxWithConstraintsScope.CatalogScreenBody(
    userState: UserUiState,
    focusManager: FocusManager,
    catalogState: CatalogUiState,
    productState: ProductUiState,
    catalogScreenModel: CatalogScreenModel,
    navigator: Navigator,
    snackbarHostState: SnackbarHostState,
    allProducts: List<ProductDomain>,
    currentPriceTier: PriceTier,
    businessId: String,
    activeBusiness: BusinessDomain,
    scope: CoroutineScope,
    businessType: BusinessType,
    onCustomerSelected: (String) -> Unit,
    selectedFlow: FacetFlowDomain,
    categoryPath: List<String>,
    productFlows: List<FacetFlowDomain>,
    availableCategories: List<String>,
    categoryCounts: Map<String, Int>,
    tierFilteredProducts: List<ProductDomain>,
    pricedCaption: String,
    productScreenModel: ProductScreenModel,
    facetFlowState: FacetFlowUiState,
    areCategoriesLoadingState: Boolean,
    canSwitchItemType: Boolean,
    searchQuery: MutableState<String>,
    showServices: MutableState<Boolean>,
    variantPickerProduct: MutableState<ProductDomain?>,
    amountPadProduct: MutableState<ProductDomain?>,
    currentOrder: OrderDomain,
    currentOrderHasItems: Boolean,
    currentUserId: String,
    searchExpanded: MutableState<Boolean>,
    pendingPriceTierChange: MutableState<PriceTier?>,
    showBarcodeScanner: MutableState<Boolean>,
    modifier: Modifier,
    completeOrder: (OrderDomain) -> Unit,
    paymentScreenModel: PaymentScreenModel,
    paymentState: PaymentUiState,
    isMpesaConfigured: Boolean,
    mpesaUnavailableMessage: String,
    onCompletedPaymentReceiptPrompt: (OrderDomain) -> Unit,
    customerActions: CatalogOrderCustomerActions,
    showSalesCapSheet: MutableState<Boolean>,
) {
    val isLargeScreen = maxWidth >= 840.dp

    // Store settings are reachable only when the active user's role may update the business.
    val canOpenStoreSettings = remember(userState.currentActiveUser, userState.rolesCache) {
        // A missing user, a null roleId or a role absent from rolesCache all yield false. The
        // check reruns only when the user or rolesCache changes.
        userState.currentActiveUser?.roleId?.let { roleId ->
            userState.rolesCache[roleId]?.let { role ->
                AccessManagerUseCase().canPerformAction(role, AccessAction.SETTINGS_UPDATE_BUSINESS)
            }
        } ?: false
    }

    // Built once here and passed to both the top bar and the scaffold body, so both render the
    // same button with the same arguments. Which one shows it is up to them.
    val printerStatusButton: @Composable () -> Unit = {
        CatalogPrinterStatusButton(
            catalogState,
            businessId,
            activeBusiness,
            canOpenStoreSettings,
            isLargeScreen,
            navigator,
            scope,
            snackbarHostState
        )
    }

    // Window-width breakpoint, lower than the 840dp one above. A width from 600dp up to 840dp (say
    // 700dp) gives isTablet true but isLargeScreen false, so the browser can pick a middle layout.
    // Both values follow maxWidth and are recomputed when the constraints change.
    val isTablet = maxWidth >= 600.dp

    // Receives isLargeScreen and isTablet together, so the product browser can tell apart all
    // three width ranges.
    val productBrowser: @Composable () -> Unit = {
        CatalogProductBrowser(
            businessType,
            productState,
            catalogState,
            onCustomerSelected,
            businessId,
            catalogScreenModel,
            selectedFlow,
            categoryPath,
            isLargeScreen,
            isTablet,
            productFlows,
            availableCategories,
            categoryCounts,
            tierFilteredProducts,
            currentPriceTier,
            pricedCaption,
            productScreenModel,
            facetFlowState,
            areCategoriesLoadingState,
            canSwitchItemType,
            searchQuery,
            showServices,
            variantPickerProduct,
            amountPadProduct
        )
    }

    // The overlays are emitted after the Scaffold, so anything they draw inline stacks above it in
    // the enclosing box.
    Scaffold(
        // Tapping outside an input clears focus.
        modifier = Modifier.pointerInput(Unit) {
            // Keyed on Unit, so the detector is installed once and not restarted on recomposition;
            // the lambda keeps the focusManager captured on first composition.
            detectTapGestures(onTap = { focusManager.clearFocus() })
        },
        topBar = {
            CatalogTopBar(
                catalogState,
                businessType,
                isLargeScreen,
                selectedFlow,
                categoryPath,
                currentOrder,
                currentOrderHasItems,
                canSwitchItemType,
                currentUserId,
                businessId,
                catalogScreenModel,
                printerStatusButton,
                showServices,
                searchExpanded,
                searchQuery,
                pendingPriceTierChange,
                showBarcodeScanner
            )
        },
        content = { paddingValues ->
            CatalogScaffoldBody(
                catalogState,
                modifier,
                businessType,
                allProducts,
                catalogScreenModel,
                snackbarHostState,
                completeOrder,
                paymentScreenModel,
                printerStatusButton,
                isLargeScreen,
                paymentState,
                businessId,
                isMpesaConfigured,
                mpesaUnavailableMessage,
                onCompletedPaymentReceiptPrompt,
                customerActions,
                productBrowser,
                showSalesCapSheet,
                paddingValues
            )
        }
    )

    // Overlay dialogs: sales cap sheet, variant picker, amount pad,
    // price tier confirmation and barcode scanner.
    CatalogOverlayDialogs(
        state = catalogState,
        productState = productState,
        screenModel = catalogScreenModel,
        navigator = navigator,
        snackbarHostState = snackbarHostState,
        allProducts = allProducts,
        currentPriceTier = currentPriceTier,
        showSalesCapSheet = showSalesCapSheet.value,
        onDismissSalesCapSheet = { showSalesCapSheet.value = false },
        variantPickerProduct = variantPickerProduct.value,
        onDismissVariantPicker = { variantPickerProduct.value = null },
        amountPadProduct = amountPadProduct.value,
        onDismissAmountPad = { amountPadProduct.value = null },
        pendingPriceTierChange = pendingPriceTier(pendingPriceTierChange),
        onDismissPriceTierConfirmation = { setPendingPriceTier(pendingPriceTierChange, null) },
        showBarcodeScanner = isBarcodeScannerShown(showBarcodeScanner),
        onToggleBarcodeScanner = { setBarcodeScannerShown(showBarcodeScanner, it) }
    )
}
