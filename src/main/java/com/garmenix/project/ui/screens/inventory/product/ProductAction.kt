/*
 * Defines the closed set of product-inventory intents the product screen sends as UiAction values;
 * each case carries only the ids and payload it needs, plus two argument-free singletons,
 * DismissError and ConsumeEvent.
 */
package com.garmenix.project.ui.screens.inventory.product

import com.garmenix.project.domain.models.supabase.inventory.BOMDomainItem
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductSellingUnitDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductUpdateDomain
import com.garmenix.project.domain.models.supabase.inventory.UpdateType
import com.garmenix.project.domain.models.supabase.inventory.VariantAttributeTypeDomain
import com.garmenix.project.ui.screens.inventory.CategoryBulkQuantityChange
import com.garmenix.project.ui.utils.UiAction
import kotlin.time.Instant

/**
 * Being sealed, a when over ProductAction can be exhaustive without an else branch, so adding a
 * case makes such whens fail to compile until the new case is handled.
 */
sealed interface ProductAction : UiAction {
    data class FetchProductItems(val businessId: String) : ProductAction
    data class FetchProductItem(val productId: String) : ProductAction
    /**
     * imageByte defaults to null, so a product can be created without an image; as a data class
     * property, a ByteArray is compared by reference in equals and hashCode, so two actions
     * holding identical bytes in distinct arrays are not equal.
     */
    data class CreateProductItem(
        val productItem: ProductDomain,
        val businessId: String,
        val userId: String,
        val imageByte: ByteArray? = null,
    ) : ProductAction

    /**
     * Only item is required; updateType, reason, lotNumber and expiresAt stay null unless given,
     * while requireApprovalForNegativeAdjustment defaults to true, so a caller must pass false
     * explicitly to opt out.
     */
    data class UpdateInventoryItem(
        val item: ProductDomain,
        val imageByte: ByteArray? = null,
        val updateType: UpdateType? = null,
        val reason: String? = null,
        val requireApprovalForNegativeAdjustment: Boolean = true,
        val lotNumber: String? = null,
        val expiresAt: Instant? = null,
    ) : ProductAction

    data class DeleteProductItem(val productItemId: String, val businessId: String) : ProductAction
    data class DeleteProductItems(val productItemIds: List<String>) : ProductAction
    data class DeleteVariantItem(val variantId: String, val businessId: String) : ProductAction
    /**
     * Both prices are nullable and default to null, so one action can carry either price, both, or
     * neither.
     */
    data class BulkUpdateVariantPrices(
        val parentProductId: String,
        val businessId: String,
        val buyingPrice: Double? = null,
        val sellingPrice: Double? = null,
    ) : ProductAction

    data class RevertProductCorrection(val update: ProductUpdateDomain) : ProductAction
    data class FetchAvailableImages(val businessId: String) : ProductAction
    data class ToggleImageGallery(val show: Boolean, val businessId: String) : ProductAction
    /**
     * imageUrl is nullable, so null is a valid selection value distinct from any URL.
     */
    data class SelectImage(val imageUrl: String?) : ProductAction

    data class AddBomItem(val item: BOMDomainItem) : ProductAction
    data class RemoveBomItem(val item: BOMDomainItem) : ProductAction
    data class UpdateBomItems(val items: List<BOMDomainItem>) : ProductAction

    data class ToggleProductExpanded(val productId: String) : ProductAction
    data class ToggleFavorite(val productId: String) : ProductAction

    data class SetStockAlertsMuted(
        val productId: String,
        val productName: String,
        val muted: Boolean,
    ) : ProductAction

    data class SaveAttributeTypes(val types: List<VariantAttributeTypeDomain>) : ProductAction
    data class LoadVariantAttributeTypes(val businessId: String) : ProductAction
    /**
     * value is nullable, so null is a separate filter value from any string for the given
     * attribute.
     */
    data class SetVariantFilter(val attribute: String, val value: String?) : ProductAction
    data class FetchProductUpdateHistory(val businessId: String, val productItemId: String) : ProductAction
    data class FetchAllProductUpdates(val businessId: String) : ProductAction

    /**
     * Every field defaults to null, so one action can carry any subset of the browser preferences;
     * null here is distinct from an empty list or a blank string.
     */
    data class UpdateBrowserPreferences(
        val stockFilter: String? = null,
        val categoryId: String? = null,
        val sortOption: String? = null,
        val groupByCategory: Boolean? = null,
        val collapsedGroupIds: List<String>? = null,
    ) : ProductAction

    data class ApplyBulkQuantityChanges(val changes: List<CategoryBulkQuantityChange>) : ProductAction

    data class ObserveSellingUnits(val productId: String) : ProductAction
    data class SaveSellingUnits(
        val units: List<ProductSellingUnitDomain>,
        val productName: String,
    ) : ProductAction

    /**
     * data object gives a single instance with a readable toString and type-based equality, so it
     * can be matched with is or ==.
     */
    data object DismissError : ProductAction
    data object ConsumeEvent : ProductAction
}
