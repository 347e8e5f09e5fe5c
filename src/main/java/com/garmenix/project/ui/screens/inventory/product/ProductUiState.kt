package com.garmenix.project.ui.screens.inventory.product

import com.garmenix.project.domain.models.supabase.inventory.BOMDomainItem
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductSellingUnitDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductUpdateDomain
import com.garmenix.project.domain.models.supabase.inventory.VariantAttributeTypeDomain
import com.garmenix.project.ui.utils.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * Every field has a default, so ProductUiState() is the idle, empty screen. The product list is
 * held as a Flow rather than a list, and its default flowOf(emptyList()) emits a single empty
 * list, so collectors show an empty catalog instead of waiting. sellingUnits belongs to
 * sellingUnitsProductId, and both default to empty or null together.
 */
data class ProductUiState(
    val isLoading: Boolean = false,
    val isSaving: Boolean = false,
    val dismissAfterSave: Boolean = false,
    val productItemsList: Flow<List<ProductDomain>> = flowOf(emptyList()),
    val productItemObserved: ProductDomain? = null,
    val error: String? = null,
    val availableImages: List<String> = emptyList(),
    val showImageGallery: Boolean = false,
    val selectedImageUrl: String? = null,
    val bomItems: List<BOMDomainItem> = emptyList(),
    // IDs of products that are expanded in the browser
    val expandedProductIds: Set<String> = emptySet(),
    // Available attribute types for creating/filtering variants
    val variantAttributeTypes: List<VariantAttributeTypeDomain> = emptyList(),
    // Currently selected attribute options when filtering variants ({typeId -> optionId})
    val variantFilter: Map<String, String> = emptyMap(),
    // Browser display toggles
    val browserPreferences: ProductBrowserPreferences = ProductBrowserPreferences(),
    // Most recent changes to the catalog
    val productUpdates: List<ProductUpdateDomain> = emptyList(),
    // True when the update history is limited to a recent window
    val isProductUpdatesLimited: Boolean = false,
    val productUpdatesHistoryWindowDays: Int? = null,
    // Product whose selling units are currently shown (null = none)
    val sellingUnitsProductId: String? = null,
    // Selling units for sellingUnitsProductId
    val sellingUnits: List<ProductSellingUnitDomain> = emptyList(),
    val event: ProductEvent? = null
) : UiState
