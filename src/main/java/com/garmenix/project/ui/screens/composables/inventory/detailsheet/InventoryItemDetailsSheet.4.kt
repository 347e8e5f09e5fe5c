package com.garmenix.project.ui.screens.composables.inventory.detailsheet

import androidx.compose.runtime.MutableState
import com.garmenix.project.domain.models.supabase.inventory.DiscountPolicy
import com.garmenix.project.domain.models.supabase.inventory.DiscountType
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductSellingUnitDomain
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import com.garmenix.project.domain.models.supabase.inventory.UpdateType
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.parseStockInput
import com.garmenix.project.ui.screens.composables.inventory.detailsheet.models.EditMode
import com.garmenix.project.ui.screens.composables.inventory.unit.sellingUnitChangeSummary
import com.garmenix.project.ui.screens.composables.inventory.utils.buildProductUpdateSummary
import com.garmenix.project.ui.screens.inventory.product.ProductAction
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import kotlin.NoWhenBranchMatchedException
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

private fun confirmAdjustment(
    item: InventoryDomain,
    canSelfApproveNegativeAdjustments: Boolean,
    onUpdateItem: (InventoryDomain, UpdateType, String?, Boolean, Any?) -> Unit,
    adjustedQuantityState: MutableState<String>,
    stockUnit: ProductSellingUnitDomain?,
    adjustmentReasonState: MutableState<String>,
    editModeState: MutableState<EditMode>
) {
    // Convert the count entered in the chosen stock unit into base stock units.
    val enteredStep = getAdjustedQuantity(adjustedQuantityState).parseStockInput(isProduct = item is ProductDomain)
    // Null when the input cannot be parsed, which blocks the update below.
    val newQuantity = enteredStep?.stockInBaseUnits(stockUnit)
    // Add the entered count to the reason when one can be built.
    val reason = enteredStep?.let {
        // Without a parsed count, the typed reason is used as is.
        adjustmentReasonWithCount(getAdjustmentReason(adjustmentReasonState).trim(), it, stockUnit)
    } ?: getAdjustmentReason(adjustmentReasonState).trim()
    val currentQuantity = when (item) {
        is ProductDomain -> item.currentStock
        is RawMaterialDomain -> item.quantity.toInt().toDouble()
        else -> throw NoWhenBranchMatchedException()
    }
    // All four conditions must hold, or the inputs are left as entered so the user can correct
    // them. A count equal to the current stock is not recorded.
    if (newQuantity != null && newQuantity >= 0 && newQuantity != currentQuantity && reason.isNotBlank()) {
        val updatedItem = when (item) {
            is ProductDomain -> item.copy(currentStock = newQuantity, updatedAt = OraClock.now())
            is RawMaterialDomain -> item.copy(quantity = newQuantity, updatedAt = OraClock.now())
            else -> throw NoWhenBranchMatchedException()
        }
        // Reducing stock needs approval unless the user may self-approve
        // negative adjustments.
        val requiresApproval = newQuantity < currentQuantity && !canSelfApproveNegativeAdjustments
        onUpdateItem(updatedItem, UpdateType.QUANTITY_UPDATED, reason, requiresApproval, null)
        setEditMode(editModeState, EditMode.NONE)
        setAdjustedQuantity(adjustedQuantityState, "")
        setAdjustmentReason(adjustmentReasonState, "")
    }
}

private fun selectStockUnit(stockUnitIdState: MutableState<String?>, id: String?) {

    setStockUnitId(stockUnitIdState, id)
}

private fun onPriceChanged(priceState: MutableState<String>, value: String) {
    setPrice(priceState, value)
}

private fun onBuyingPriceChanged(buyingPriceState: MutableState<String>, value: String) {
    setBuyingPrice(buyingPriceState, value)
}

private fun onWholesalePriceChanged(wholesalePriceState: MutableState<String>, value: String) {
    setWholesalePrice(wholesalePriceState, value)
}

private fun onResellerPriceChanged(resellerPriceState: MutableState<String>, value: String) {
    setResellerPrice(resellerPriceState, value)
}

private fun onDiscountEnabledChanged(discountEnabledState: MutableState<Boolean>, value: Boolean) {
    setDiscountEnabled(discountEnabledState, value)
}

private fun onDiscountTypeChanged(discountTypeState: MutableState<DiscountType>, type: DiscountType) {
    setDiscountType(discountTypeState, type)
}

private fun onMinimumPriceChanged(minimumPriceState: MutableState<String>, value: String) {
    setMinimumPrice(minimumPriceState, value)
}

private fun onAllowNegotiationChanged(allowNegotiationState: MutableState<Boolean>, value: Boolean) {
    setAllowNegotiation(allowNegotiationState, value)
}

@OptIn(ExperimentalUuidApi::class)
private fun savePrices(
    canEditDiscountPolicy: Boolean,
    item: InventoryDomain,
    existingDiscountPolicy: DiscountPolicy,
    sellingUnits: List<ProductSellingUnitDomain>,
    productScreenModel: ProductScreenModel,
    onUpdateItem: (InventoryDomain, UpdateType, String?, Boolean, Any?) -> Unit,
    priceState: MutableState<String>,
    buyingPriceState: MutableState<String>,
    wholesalePriceState: MutableState<String>,
    resellerPriceState: MutableState<String>,
    discountEnabledState: MutableState<Boolean>,
    minimumPriceState: MutableState<String>,
    discountTypeState: MutableState<DiscountType>,
    allowNegotiationState: MutableState<Boolean>,
    unitPricesState: MutableState<Map<String, String>>,
    editModeState: MutableState<EditMode>
) {
    // A blank or unparseable price becomes 0.0, which the price check below rejects.
    val newPrice = getPrice(priceState).toDoubleOrNull() ?: 0.0
    val newBuyingPrice = getBuyingPrice(buyingPriceState).toDoubleOrNull()
    // An unparseable wholesale or reseller price becomes null and clears that price on save, while
    // a blank buying price keeps the existing one.
    val newWholesalePrice = getWholesalePrice(wholesalePriceState).toDoubleOrNull()
    val newResellerPrice = getResellerPrice(resellerPriceState).toDoubleOrNull()
    // Discount policy changes only apply when the user may edit it.
    val discountPolicy = if (canEditDiscountPolicy && getDiscountEnabled(discountEnabledState)) {
        // The floor is the cost: the newly entered buying price if any,
        // otherwise the existing one.
        val buyingPriceFloor = newBuyingPrice ?: (item as ProductDomain).buyingPrice
        // A blank minimum falls back to the floor. With buying price 40 and an entered minimum of
        // 35, the saved minimum is 40.
        val proposedMin = getMinimumPrice(minimumPriceState).toDoubleOrNull() ?: buyingPriceFloor
        existingDiscountPolicy.copy(
            discountId = existingDiscountPolicy
                .discountId
                .ifBlank { Uuid.random().toString() },
            businessId = (item as ProductDomain).businessId,
            productId = (item).id,
            discountType = getDiscountType(discountTypeState),
            // The effective minimum can never sit below the cost price.
            minimumPrice = maxOf(proposedMin, buyingPriceFloor),
            canNegotiate = getDiscountType(discountTypeState) ==
                    DiscountType.FLEXIBLE && getAllowNegotiation(allowNegotiationState)
        )
    } else {
        // Disabling the discount while editable replaces the existing policy with a default one.
        if (canEditDiscountPolicy)
            DiscountPolicy() // Cleared
        else
            existingDiscountPolicy // Not editable, keep existing
    }

    // Only a positive price saves anything. A zero or unparseable price skips the item,
    // selling-unit and variant updates, and the sheet stays in edit mode.
    if (newPrice > 0) {
        val updatedItem = when (item) {
            is ProductDomain -> item.copy(
                buyingPrice = newBuyingPrice ?: item.buyingPrice,
                retailPrice = newPrice,
                resellerPrice = newResellerPrice,
                wholesalePrice = newWholesalePrice,
                updatedAt = OraClock.now()
            ).let {
                // Without edit rights the product keeps its own policy untouched.
                if (canEditDiscountPolicy)
                    it.copy(discountPolicy = discountPolicy) else it
            }
            is RawMaterialDomain -> item.copy(
                costPerUnit = newPrice,
                updatedAt = OraClock.now()
            )
            is ExpenseDomain -> item.copy(
                amount = newPrice.toFloat(),
                updatedAt = OraClock.now()
            )
        }
        // Save changed selling-unit prices.
        val unitChanges = unitPriceChanges(sellingUnits, getUnitPrices(unitPricesState), OraClock.now())
        // Selling-unit prices are sent before the item update, and only when some changed.
        if (unitChanges.isNotEmpty()) {
            productScreenModel.onAction(ProductAction.SaveSellingUnits(unitChanges, item.name))
        }
        onUpdateItem(
            updatedItem, UpdateType.PRICE_UPDATED,
            if (item is ProductDomain && updatedItem is ProductDomain) {
                // Either summary may be null. Both are joined with " + ", and an empty result
                // sends no summary.
                listOfNotNull(
                    buildProductUpdateSummary(item, updatedItem),
                    sellingUnitChangeSummary(unitChanges, sellingUnits, item.unit),
                ).joinToString(" + ").ifEmpty { null }
            } else null, false, null
        )
        // Bulk update variant prices if this is a product with variants
        val productItem = item
        // Every variant gets the same buying and retail price as the parent.
        if (productItem is ProductDomain && productItem.hasVariants) {
            productScreenModel.onAction(
                ProductAction.BulkUpdateVariantPrices(
                    productId = productItem.id,
                    businessId = productItem.businessId,
                    buyingPrice = newBuyingPrice ?: productItem.buyingPrice,
                    retailPrice = newPrice
                )
            )
        }

        setEditMode(editModeState, EditMode.NONE)
    }
}

private fun onUnitPriceChanged(unitPricesState: MutableState<Map<String, String>>, id: String, value: String) {
    // A new map replaces the old one, overwriting any earlier value for this id, so the state sees
    // a changed value.
    setUnitPrices(unitPricesState, getUnitPrices(unitPricesState) + (id to value))
}
