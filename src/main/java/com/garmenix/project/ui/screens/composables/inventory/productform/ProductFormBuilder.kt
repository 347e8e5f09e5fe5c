/*
 * Turns the product form's text fields into domain objects for saving, parsing numbers and falling
 * back to defaults when parsing fails. canSubmit decides whether the form may be saved.
 * buildProduct assembles one ProductDomain with an optional bill of materials, a discount policy,
 * a category, an opening stock update and one variant per draft. attributeTypesToSave turns
 * attribute drafts into attribute types, reusing the id and order of a saved type with the same
 * name.
 */
package com.garmenix.project.ui.screens.composables.inventory.productform

import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.models.supabase.inventory.BOMDomain
import com.garmenix.project.domain.models.supabase.inventory.BOMDomainItem
import com.garmenix.project.domain.models.supabase.inventory.DiscountPolicy
import com.garmenix.project.domain.models.supabase.inventory.DiscountType
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductUpdateDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductVariantDomain
import com.garmenix.project.domain.models.supabase.inventory.VariantAttributeTypeDomain
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.ProductUnits
import com.garmenix.project.domain.utils.Quantity
import com.garmenix.project.ui.screens.composables.inventory.models.VariantDraft
import kotlin.time.Instant
import kotlin.uuid.Uuid

/**
 * Variant mode needs at least one draft, and every draft must have a price that parses, either its
 * own or the form's. Without variants, a non-blank selling price is enough, and it is not parsed
 * here.
 */
fun ProductFormState.canSubmit(): Boolean =
    name.isNotBlank() &&
        quantity.isNotBlank() &&
        (!requiresBOM || selectedRawMaterials.isNotEmpty()) &&
        if (hasVariants) {
            variantDrafts.isNotEmpty() && variantDrafts.none { isVariantMissingSellingPrice(it) }
        } else {
            sellingPrice.isNotBlank()
        }

/**
 * True only when neither price parses, so a valid form price covers every draft. For example,
 * draft "" with form "12" gives false, and draft "" with form "" gives true.
 */
fun ProductFormState.isVariantMissingSellingPrice(draft: VariantDraft): Boolean =
    draft.sellingPrice.toDoubleOrNull() == null && sellingPrice.toDoubleOrNull() == null

/**
 * In variant mode the parent price comes from lowestPrice over the drafts. When that gives null,
 * or variants are off, it falls back to the form's own price, then to 0.0.
 */
private fun ProductFormState.parentSellingPrice(): Double =
    (if (hasVariants) variantDrafts.lowestPrice { it.sellingPrice } else null)
        ?: sellingPrice.toDoubleOrNull() ?: 0.0

private fun ProductFormState.parentBuyingPrice(): Double =
    (if (hasVariants) variantDrafts.lowestPrice { it.buyingPrice } else null)
        ?: buyingPrice.toDoubleOrNull() ?: 0.0

/**
 * parentProductId is used as the product's id and as the parent id of each generated variant.
 * imageUrl is stored as given.
 */
fun ProductFormState.buildProduct(
    businessId: String,
    userId: String,
    parentProductId: String,
    now: Instant,
    imageUrl: String?,
    selectedFlow: FacetFlowDomain?,
    selectedCategory: FacetFlowCategoryDomain?,
    categoryHierarchy: List<FacetFlowCategoryDomain>
): ProductDomain {
    // Each selected raw material becomes one component that carries that material's own unit of
    // measure.
    val bom = if (requiresBOM) {
        BOMDomain(
            businessId = businessId,
            components = selectedRawMaterials.map { selection ->
                BOMDomainItem(
                    rawMaterialId = selection.rawMaterial.id,
                    quantity = selection.quantity,
                    unit = selection.rawMaterial.unitOfMeasure
                )
            }
        )
    } else {
        null
    }

    // The minimum allowed price never drops below the buying price. Buying "10" with minimum "8"
    // gives 10, and a blank minimum also gives 10. A blank buying price with minimum "8" gives 8.
    // Negotiation is kept only for FLEXIBLE discounts.
    val discountPolicy = if (enableDiscount) {
        val costFloor = buyingPrice.toDoubleOrNull() ?: 0.0
        val minimum = minimumPrice.toDoubleOrNull() ?: costFloor
        DiscountPolicy(
            discountId = Uuid.random().toString(),
            businessId = businessId,
            type = discountType,
            minimumAllowedPrice = maxOf(minimum, costFloor),
            allowNegotiation = discountType == DiscountType.FLEXIBLE && allowNegotiation
        )
    } else {
        // A disabled discount still produces a policy, built with DiscountPolicy's default values.
        DiscountPolicy()
    }

    // Most specific selection wins: chosen category, then deepest hierarchy entry, then the flow itself.
    val categoryForRow = selectedCategory?.id
        ?: categoryHierarchy.lastOrNull()?.id
        ?: selectedFlow?.flowId

    // With variants, currentStock is the sum of draft stocks and the quantity field is not counted.
    // A draft stock that fails to parse adds 0, so "3", "x" and "2.5" give 5.5.
    val totalStock = if (hasVariants) {
        variantDrafts.sumOf { Quantity.parse(it.stock) ?: 0.0 }
    } else {
        Quantity.parse(quantity) ?: 0.0
    }

    // Blank text becomes null rather than an empty string. Only the unit is normalized; the other
    // values pass through unchanged.
    val trimmedUnit = ProductUnits.normalize(unit).ifBlank { null }
    val trimmedBarcode = barcode.ifBlank { null }
    val trimmedExpiry = initialExpiresIn.ifBlank { null }
    val trimmedLot = initialLotNumber.ifBlank { null }

    // The single update entry records the whole opening stock as both the change and the total.
    // Its createdAt comes from OraClock.now(), not from the now parameter.
    return ProductDomain(
        businessId = businessId,
        name = name,
        id = parentProductId,
        currentStock = totalStock,
        buyingPrice = parentBuyingPrice(),
        sellingPrice = parentSellingPrice(),
        resellerPrice = resellerPrice.toDoubleOrNull(),
        wholesalePrice = wholesalePrice.toDoubleOrNull(),
        description = description,
        categoryId = categoryForRow,
        createdAt = now,
        lastUpdated = now,
        image = imageUrl,
        updates = listOf(
            ProductUpdateDomain(
                userId = userId,
                quantityChange = totalStock,
                totalQuantity = totalStock,
                createdAt = OraClock.now()
            )
        ),
        bom = bom,
        unit = trimmedUnit,
        reorderLevel = reorderLevel,
        costingMethod = selectedCostingMethod,
        discountPolicy = discountPolicy,
        barcode = trimmedBarcode,
        expiresIn = trimmedExpiry,
        packSize = packSize.toIntOrNull(),
        hasVariants = hasVariants,
        variants = if (hasVariants) {
            // Each variant gets a fresh random id. A draft price that fails to parse falls back to
            // the form's price, which is null if that also fails to parse.
            variantDrafts.map { draft ->
                ProductVariantDomain(
                    id = Uuid.random().toString(),
                    parentProductId = parentProductId,
                    businessId = businessId,
                    attributes = draft.attributes,
                    currentStock = Quantity.parse(draft.stock) ?: 0.0,
                    buyingPrice = draft.buyingPrice.toDoubleOrNull() ?: buyingPrice.toDoubleOrNull(),
                    sellingPrice = draft.sellingPrice.toDoubleOrNull() ?: sellingPrice.toDoubleOrNull(),
                    isActive = true,
                    createdAt = now.toString(),
                    updatedAt = now.toString()
                )
            }
        } else {
            emptyList()
        },
        initialLotNumber = trimmedLot
    )
}

/**
 * Drafts with a blank name or blank values are skipped. A saved type with the same trimmed name,
 * compared ignoring case, keeps its id and selectorOrder. A new type takes savedTypes.size as its
 * order.
 */
fun ProductFormState.attributeTypesToSave(
    businessId: String,
    savedTypes: List<VariantAttributeTypeDomain>
): List<VariantAttributeTypeDomain> =
    variantAttributes.filter { it.name.isNotBlank() && it.valuesText.isNotBlank() }.map { draft ->
        val existing = savedTypes.firstOrNull { it.name.equals(draft.name.trim(), ignoreCase = true) }
        // Values are split on commas, trimmed, and blanks dropped, so " S, M,,L " becomes S, M and
        // L.
        VariantAttributeTypeDomain(
            id = existing?.id ?: Uuid.random().toString(),
            businessId = businessId,
            name = draft.name.trim(),
            values = draft.valuesText
                .split(",")
                .map { it.trim() }
                .filter { it.isNotBlank() },
            selectorOrder = existing?.selectorOrder ?: savedTypes.size
        )
    }
