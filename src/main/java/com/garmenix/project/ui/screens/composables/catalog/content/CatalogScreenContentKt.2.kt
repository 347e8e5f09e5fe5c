package com.garmenix.project.ui.screens.composables.catalog.content

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garmenix.project.domain.models.PriceTier
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.models.supabase.supportsKitchenRoles
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductSellingUnitDomain
import com.garmenix.project.ui.screens.catalog.CatalogAction
import com.garmenix.project.ui.screens.catalog.CatalogScreenModel
import com.garmenix.project.ui.screens.catalog.CatalogUiState
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowUiState
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.screens.inventory.product.ProductUiState

// Body of the catalog screen: remembers the callbacks and hands everything to CatalogContent.
@Composable
private fun CatalogScreenContentBody(
    businessType: BusinessType,
    productState: ProductUiState,
    catalogState: CatalogUiState,
    onCustomerSelected: (String) -> Unit,
    businessId: String,
    catalogScreenModel: CatalogScreenModel,
    selectedFlow: FacetFlowDomain?,
    categoryPath: List<FacetFlowCategoryDomain>,
    isLargeScreen: Boolean,
    isTablet: Boolean,
    productFlows: List<FacetFlowDomain>,
    availableCategories: List<FacetFlowCategoryDomain>,
    categoryCounts: Map<String, Int>,
    tierFilteredProducts: List<ProductDomain>,
    currentPriceTier: PriceTier,
    pricedCaption: String?,
    productScreenModel: ProductScreenModel,
    facetFlowState: FacetFlowUiState,
    areCategoriesLoadingState: Boolean,
    canSwitchItemType: Boolean,
    searchQuery: MutableState<String>,
    showServices: MutableState<Boolean>,
    variantPickerProduct: MutableState<ProductDomain?>,
    amountPadProduct: MutableState<ProductDomain?>
) {
    val supportsKitchenRoles = businessType.supportsKitchenRoles()
    // Reading the state values here, rather than inside the lambdas, makes this body recompose
    // whenever the search text or the services toggle changes.
    val query = searchQuery.value
    val isLoading = productState.isLoading
    val isShowingServices = showServices.value

    // Each handler is remembered so the same lambda instance is passed to CatalogContent across
    // recompositions. A handler is rebuilt only when one of the values it captures, listed as a
    // key, changes.
    val onBusinessInput = remember(businessId, catalogScreenModel) {
        { text: String -> handleBusinessInput(businessId, catalogScreenModel, text) }
    }
    val onRequestNewOrder = remember(catalogScreenModel) {
        { catalogScreenModel.onAction(CatalogAction.RequestNewOrder) }
    }
    // The lambda captures the showServices state holder, not its value, so it needs no key for it.
    // Services are switched off before the flow and the category path are cleared.
    val onResetFlow = remember(catalogScreenModel) {
        {
            showServices.value = false
            setSelectedFlow(catalogScreenModel, null)
            setCategoryPath(catalogScreenModel, emptyList())
        }
    }
    val onResetCategories = remember(catalogScreenModel) {
        { setCategoryPath(catalogScreenModel, emptyList()) }
    }
    // categoryPath is a key because the path is captured by value. Without the key, picking a
    // level would index into the path from the first composition.
    val onCategoryLevelSelected = remember(catalogScreenModel, categoryPath) {
        { index: Int -> navigateToCategoryLevel(categoryPath, catalogScreenModel, index) }
    }
    val onFlowSelected = remember(catalogScreenModel) {
        { flow: FacetFlowDomain -> selectFlow(showServices, catalogScreenModel, flow) }
    }
    // Keyed on categoryPath for the same reason, so the opened category is resolved against the
    // current path.
    val onCategorySelected = remember(catalogScreenModel, categoryPath) {
        { category: FacetFlowCategoryDomain -> openCategory(categoryPath, catalogScreenModel, category) }
    }
    val onProductAdded = remember(catalogScreenModel) {
        { product: ProductDomain, amount: Double -> addProduct(catalogScreenModel, product, amount) }
    }
    val onProductUnitAdded = remember(catalogScreenModel) {
        { product: ProductDomain, unit: ProductSellingUnitDomain, amount: Double ->
            addProductWithUnit(catalogScreenModel, product, unit, amount)
        }
    }
    // No keys: the lambda writes through the captured state holder, so the product shown is read
    // when the lambda is called.
    val onShowVariantPicker = remember {
        { product: ProductDomain -> showVariantPicker(variantPickerProduct, product) }
    }
    val onShowAmountPad = remember {
        { product: ProductDomain -> showAmountPad(amountPadProduct, product) }
    }
    val onProductInput = remember(productScreenModel) {
        { text: String -> handleProductInput(productScreenModel, text) }
    }
    val onCatalogInput = remember(catalogScreenModel) {
        { text: String -> handleCatalogInput(catalogScreenModel, text) }
    }
    // Keyed on facetFlowState, so input is handled with the latest flow state rather than the one
    // captured earlier.
    val onFacetFlowInput = remember(facetFlowState) {
        { text: String -> handleFacetFlowInput(facetFlowState, text) }
    }
    val onShowServicesChanged = remember(catalogScreenModel) {
        { value: Boolean -> changeShowServices(catalogScreenModel, showServices, value) }
    }

    CatalogContent(
        catalogState,
        onCustomerSelected,
        onBusinessInput,
        onRequestNewOrder,
        selectedFlow,
        categoryPath,
        onResetFlow,
        onResetCategories,
        onCategoryLevelSelected,
        isLargeScreen,
        isTablet,
        productFlows,
        onFlowSelected,
        availableCategories,
        categoryCounts,
        onCategorySelected,
        tierFilteredProducts,
        currentPriceTier,
        pricedCaption,
        onProductAdded,
        onProductUnitAdded,
        onShowVariantPicker,
        onShowAmountPad,
        onProductInput,
        onCatalogInput,
        query,
        isLoading,
        onFacetFlowInput,
        areCategoriesLoadingState,
        isShowingServices,
        canSwitchItemType,
        onShowServicesChanged,
        supportsKitchenRoles
    )
}
