/*
 * Computes what the edit-product form has changed and builds the discount policy it will save.
 * Form fields arrive as raw strings and are parsed here, then compared with the stored product to
 * give a summary of change flags and a count of changes. applyFieldToDraft copies one bulk-edit
 * value into a draft.
 */
package com.garmenix.project.ui.screens.inventory.utils

import com.garmenix.project.domain.models.supabase.inventory.DiscountPolicy
import com.garmenix.project.domain.models.supabase.inventory.DiscountType
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.utils.ProductUnits
import com.garmenix.project.ui.screens.composables.inventory.bulkedit.models.CategoryBulkDraft
import com.garmenix.project.ui.screens.composables.inventory.bulkedit.models.CategoryBulkEditableField
import kotlin.uuid.Uuid

fun buildDiscountPolicy(
    product: ProductDomain,
    businessId: String,
    discountEnabled: Boolean,
    discountType: DiscountType,
    buyingPrice: String,
    minimumPrice: String,
    allowNegotiation: Boolean
): DiscountPolicy = if (!discountEnabled) {
    // A disabled discount always resets to the default policy.
    DiscountPolicy()
} else {
    val buyingFloor = buyingPrice.toDoubleOrNull() ?: product.buyingPrice
    // A blank or unparsable entry falls back to the buying floor. For example, buying "50" with
    // minimum "40" or "abc" gives a minimum of 50.
    val requestedMinimum = minimumPrice.toDoubleOrNull() ?: buyingFloor
    // The existing discount id is reused, and a random one is made only when it is blank.
    DiscountPolicy(
        discountId = product.discountPolicy.discountId.ifBlank { Uuid.random().toString() },
        businessId = businessId,
        productId = product.id,
        type = discountType,
        minimumAllowedPrice = maxOf(requestedMinimum, buyingFloor),
        allowNegotiation = discountType == DiscountType.FLEXIBLE && allowNegotiation
    )
}

fun computeEditProductChangeSummary(
    product: ProductDomain,
    name: String,
    description: String,
    categoryId: String?,
    buyingPrice: String,
    sellingPrice: String,
    wholesalePrice: String,
    resellerPrice: String,
    packSize: String,
    discountPolicy: DiscountPolicy,
    reorderLevel: String,
    unit: String,
    barcode: String,
    variantChangeCount: Int
): EditProductChangeSummary {
    val basicChanged = name.trim() != product.name.trim() ||
        description.trim() != product.description.trim() ||
        categoryId != product.categoryId
    // Products with variants never report product-level pricing changes. An unparsable entry
    // parses to null, so it counts as changed unless the stored value is also null.
    val pricingChanged = !product.hasVariants && (
        buyingPrice.toDoubleOrNull() != product.buyingPrice ||
            sellingPrice.toDoubleOrNull() != product.sellingPrice ||
            wholesalePrice.toDoubleOrNull() != product.wholesalePrice ||
            resellerPrice.toDoubleOrNull() != product.resellerPrice ||
            packSize.toIntOrNull() != product.packSize
        )
    val discountChanged = discountPolicy != product.discountPolicy
    // Units are normalized on both sides, and a missing barcode compares as empty.
    val inventoryDetailsChanged = reorderLevel.trim() != product.reorderLevel.trim() ||
        ProductUnits.normalize(unit) != ProductUnits.normalize(product.unit) ||
        barcode.trim() != (product.barcode ?: "").trim()

    // For example, a renamed product with 3 changed variants gives 4.
    return EditProductChangeSummary(
        basicChanged = basicChanged,
        pricingChanged = pricingChanged,
        discountChanged = discountChanged,
        inventoryDetailsChanged = inventoryDetailsChanged,
        // Any product-level change counts once, plus each changed variant
        totalChanges = (if (basicChanged || pricingChanged || inventoryDetailsChanged || discountChanged) 1 else 0) +
            variantChangeCount
    )
}

/**
 * Stores the raw string without validation and returns a new draft. The when has no else branch,
 * so every field has its own branch.
 */
fun applyFieldToDraft(
    draft: CategoryBulkDraft,
    field: CategoryBulkEditableField,
    value: String
): CategoryBulkDraft = when (field) {
    CategoryBulkEditableField.QUANTITY -> draft.copy(quantity = value)
    CategoryBulkEditableField.BUYING_PRICE -> draft.copy(buyingPrice = value)
    CategoryBulkEditableField.SELLING_PRICE -> draft.copy(sellingPrice = value)
    CategoryBulkEditableField.WHOLESALE_PRICE -> draft.copy(wholesalePrice = value)
    CategoryBulkEditableField.RESELLER_PRICE -> draft.copy(resellerPrice = value)
    CategoryBulkEditableField.COST -> draft.copy(cost = value)
}
