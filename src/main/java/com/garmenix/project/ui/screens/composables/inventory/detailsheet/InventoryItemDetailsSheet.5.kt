package com.garmenix.project.ui.screens.composables.inventory.detailsheet

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.inventory.DiscountPolicy
import com.garmenix.project.domain.models.supabase.inventory.DiscountType
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductSellingUnitDomain
import com.garmenix.project.domain.models.supabase.inventory.UpdateType
import com.garmenix.project.ui.screens.composables.inventory.detailsheet.models.EditMode
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel

// This part of the sheet content picks the expense layout or the item layout,
// and in the item layout shows the section for the current edit mode.
@Composable
private fun ColumnScope.InventoryItemDetailsSheetContent(
    item: InventoryDomain,
    onDismiss: () -> Unit,
    onUpdateItem: (InventoryDomain, UpdateType, Any?, Any?, Any?) -> Unit,
    toggleDeleteDialog: (Boolean) -> Unit,
    isLargeScreen: Boolean,
    isTablet: Boolean,
    categoryLabelsById: Map<String, String>,
    expenseCategoryOptions: List<String>,
    businessType: BusinessType,
    categoryName: String,
    productScreenModel: ProductScreenModel,
    onItemRefreshed: (InventoryDomain) -> Unit,
    stockUnit: ProductSellingUnitDomain,
    sellingUnits: List<ProductSellingUnitDomain>,
    selectedStockUnitId: MutableState<String?>,
    canSelfApproveNegativeAdjustments: Boolean,
    canEditDiscountPolicy: Boolean,
    discountEnabled: MutableState<Boolean>,
    discountType: MutableState<DiscountType>,
    minimumPrice: MutableState<String>,
    allowNegotiation: MutableState<Boolean>,
    existingDiscountPolicy: DiscountPolicy?,
    unitPrices: MutableState<Map<String, String>>,
    canRestock: Boolean,
    canAdjustStock: Boolean,
    canAdjustPrice: Boolean,
    canFullEdit: Boolean,
    canDelete: Boolean,
    editMode: MutableState<EditMode>,
    restockQuantity: MutableState<String>,
    restockLotNumber: MutableState<String>,
    restockExpiresAt: MutableState<String>,
    adjustedQuantity: MutableState<String>,
    adjustmentReason: MutableState<String>,
    description: MutableState<String>,
    unit: MutableState<String>,
    reorderPoint: MutableState<String>,
    supplierName: MutableState<String>,
    buyingPrice: MutableState<String>,
    price: MutableState<String>,
    wholesalePrice: MutableState<String>,
    resellerPrice: MutableState<String>,
    showPinDialog: MutableState<Boolean>,
    pendingEditMode: MutableState<EditMode?>
) {
    // Expense items get their own sheet and never reach the item layout below. Expense updates are
    // routed through handleItemUpdate, and deleting an expense only opens the shared delete
    // dialog.
    if (item is ExpenseDomain) {
        com.garmenix.project.ui.screens.composables.expense.bottomsheet.SimpleExpenseDetailsSheet(
            expense = item,
            onDismiss = onDismiss,
            onUpdateExpense = { updatedExpense, updateType ->
                handleItemUpdate(onUpdateItem, updatedExpense, updateType)
            },
            onDeleteExpense = { toggleDeleteDialog(true) },
            isLargeScreen = isLargeScreen,
            isTablet = isTablet,
            categoryLabelsById = categoryLabelsById,
            expenseCategoryOptions = expenseCategoryOptions
        )
        // Without this return the item layout below would also be composed under the expense
        // sheet.
        return
    }

    // The padding comes before verticalScroll, so the side margins stay fixed while the content
    // scrolls. rememberScrollState keeps the scroll position across recompositions.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = if (isTablet) 24.dp else 16.dp)
            .verticalScroll(rememberScrollState())
    ) {
        // Header
        ItemDetailsHeader(
            item = item,
            editMode = getEditMode(editMode),
            onClose = onDismiss,
            onBackFromEdit = {
                setEditMode(editMode, EditMode.NONE)
                setRestockQuantity(restockQuantity, "")
                setRestockLotNumber(restockLotNumber, "")
                setRestockExpiresAt(restockExpiresAt, "")
                setAdjustedQuantity(adjustedQuantity, "")
                setAdjustmentReason(adjustmentReason, "")
            }
        )

        Spacer(modifier = Modifier.height(16.dp))

        // Stats Card
        ItemStatsCard(item = item, isLargeScreen = isLargeScreen)

        Spacer(modifier = Modifier.height(16.dp))

        // Content based on edit mode
        when (getEditMode(editMode)) {
            // Only NONE, RESTOCK, ADJUST_STOCK and ADJUST_PRICE draw a section here. Any other
            // mode, such as FULL_EDIT, shows just the header and stats card, because its branch is
            // empty.
            EditMode.NONE -> {
                // The note is shown only for products that have variants, before the read-only
                // details.
                if (item is ProductDomain && item.hasVariants) {
                    Text(
                        text = "Variant product: price changes can be applied to all variants.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                    Spacer(modifier = Modifier.height(10.dp))
                }
                // Read-only view
                ReadOnlyItemDetails(
                    item = item,
                    description = getDescription(description),
                    unit = getUnit(unit),
                    reorderPoint = getReorderPoint(reorderPoint),
                    supplierName = getSupplierName(supplierName),
                    businessType = businessType,
                    categoryName = categoryName
                )
                // Muting stock alerts is offered only for products that hold stock, so services
                // and expense-type products get no toggle. The change goes through
                // productScreenModel, and the refreshed item comes back through onItemRefreshed.
                if (item is ProductDomain && !item.isService() && !item.isExpense()) {
                    Spacer(modifier = Modifier.height(12.dp))
                    StockAlertsMuteSection(
                        isMuted = item.stockAlertsMuted,
                        onMutedChange = { muted ->
                            updateStockAlertsMuted(
                                productScreenModel = productScreenModel,
                                item = item,
                                onItemRefreshed = onItemRefreshed,
                                muted = muted
                            )
                        }
                    )
                }
            }
            // The section shows stockUnit but writes its choice to selectedStockUnitId. The newly
            // picked unit therefore appears only after the caller recomputes stockUnit from that
            // id. The same holds in ADJUST_STOCK.
            EditMode.RESTOCK -> {
                // Restock section
                RestockSection(
                    item = item,
                    restockQuantity = getRestockQuantity(restockQuantity),
                    onRestockQuantityChanged = { onRestockQuantityChanged(restockQuantity, it) },
                    buyingPrice = getBuyingPrice(buyingPrice),
                    onConfirmRestock = {
                        confirmRestock(
                            item = item,
                            selectedStockUnit = stockUnit,
                            scope = this,
                            productScreenModel = productScreenModel,
                            onDismiss = onDismiss,
                            onUpdateItem = onUpdateItem,
                            restockQuantity = restockQuantity,
                            restockExpiresAt = restockExpiresAt,
                            restockLotNumber = restockLotNumber,
                            editMode = editMode
                        )
                    },
                    onCancel = {
                        setEditMode(editMode, EditMode.NONE)
                        setRestockQuantity(restockQuantity, "")
                        setRestockLotNumber(restockLotNumber, "")
                        setRestockExpiresAt(restockExpiresAt, "")
                    },
                    businessType = businessType,
                    restockLotNumber = getRestockLotNumber(restockLotNumber),
                    onRestockLotNumberChanged = { onRestockLotNumberChanged(restockLotNumber, it) },
                    restockExpiresAt = getRestockExpiresAt(restockExpiresAt),
                    onRestockExpiresAtChanged = { onRestockExpiresAtChanged(restockExpiresAt, it) },
                    sellingUnits = sellingUnits,
                    selectedStockUnit = stockUnit,
                    onStockUnitIdChanged = { onStockUnitIdChanged(selectedStockUnitId, it) }
                )
            }
            // canSelfApproveNegativeAdjustments goes both to the section, for display, and to
            // confirmAdjustment, for submission. Both must get the same flag so what the user sees
            // matches what gets submitted.
            EditMode.ADJUST_STOCK -> {
                // Stock adjustment section
                StockAdjustmentSection(
                    item = item,
                    adjustedQuantity = getAdjustedQuantity(adjustedQuantity),
                    onAdjustedQuantityChanged = { onAdjustedQuantityChanged(adjustedQuantity, it) },
                    adjustmentReason = getAdjustmentReason(adjustmentReason),
                    onAdjustmentReasonChanged = { onAdjustmentReasonChanged(adjustmentReason, it) },
                    canSelfApproveNegativeAdjustments = canSelfApproveNegativeAdjustments,
                    onConfirmAdjustment = {
                        confirmAdjustment(
                            item = item,
                            canSelfApproveNegativeAdjustments = canSelfApproveNegativeAdjustments,
                            onUpdateItem = onUpdateItem,
                            adjustedQuantity = adjustedQuantity,
                            selectedStockUnit = stockUnit,
                            adjustmentReason = adjustmentReason,
                            editMode = editMode
                        )
                    },
                    onCancel = {
                        setEditMode(editMode, EditMode.NONE)
                        setAdjustedQuantity(adjustedQuantity, "")
                        setAdjustmentReason(adjustmentReason, "")
                    },
                    sellingUnits = sellingUnits,
                    selectedStockUnit = stockUnit,
                    onStockUnitIdChanged = { onStockUnitIdChanged(selectedStockUnitId, it) }
                )
            }
            // Cancel here only leaves the edit mode. The typed prices and discount fields stay in
            // their states, unlike restock and adjustment cancel, which clear their inputs.
            // confirmPriceAdjustment gets the state holders themselves, not their current values,
            // so it can read and reset them.
            EditMode.ADJUST_PRICE -> {
                // Price adjustment section
                PriceAdjustmentSection(
                    item = item,
                    price = getPrice(price),
                    onPriceChanged = { onPriceChanged(price, it) },
                    buyingPrice = getBuyingPrice(buyingPrice),
                    onBuyingPriceChanged = { onBuyingPriceChanged(buyingPrice, it) },
                    wholesalePrice = getWholesalePrice(wholesalePrice),
                    onWholesalePriceChanged = { onWholesalePriceChanged(wholesalePrice, it) },
                    resellerPrice = getResellerPrice(resellerPrice),
                    onResellerPriceChanged = { onResellerPriceChanged(resellerPrice, it) },
                    canEditDiscountPolicy = canEditDiscountPolicy,
                    discountEnabled = getDiscountEnabled(discountEnabled),
                    onDiscountEnabledChanged = { onDiscountEnabledChanged(discountEnabled, it) },
                    discountType = getDiscountType(discountType),
                    onDiscountTypeChanged = { onDiscountTypeChanged(discountType, it) },
                    minimumPrice = getMinimumPrice(minimumPrice),
                    onMinimumPriceChanged = { onMinimumPriceChanged(minimumPrice, it) },
                    allowNegotiation = getAllowNegotiation(allowNegotiation),
                    onAllowNegotiationChanged = { onAllowNegotiationChanged(allowNegotiation, it) },
                    onConfirmPriceAdjustment = {
                        confirmPriceAdjustment(
                            canEditDiscountPolicy = canEditDiscountPolicy,
                            item = item,
                            existingDiscountPolicy = existingDiscountPolicy,
                            sellingUnits = sellingUnits,
                            productScreenModel = productScreenModel,
                            onUpdateItem = onUpdateItem,
                            priceState = price,
                            buyingPriceState = buyingPrice,
                            wholesalePriceState = wholesalePrice,
                            resellerPriceState = resellerPrice,
                            discountEnabledState = discountEnabled,
                            minimumPriceState = minimumPrice,
                            discountTypeState = discountType,
                            allowNegotiationState = allowNegotiation,
                            unitPricesState = unitPrices,
                            editMode = editMode
                        )
                    },
                    onCancel = { setEditMode(editMode, EditMode.NONE) },
                    sellingUnits = sellingUnits,
                    unitPrices = getUnitPrices(unitPrices),
                    onUnitPriceChanged = { unitId, value -> onUnitPriceChanged(unitPrices, unitId, value) }
                )
            }
            else -> {}
        }

        Spacer(modifier = Modifier.height(16.dp))

        // Action Buttons (only show when in NONE mode)
        if (getEditMode(editMode) == EditMode.NONE) {
            // The action buttons are shown only while no edit section is open. Each edit action
            // first records the wanted mode in pendingEditMode and opens the PIN dialog, so
            // editMode is never switched directly from here. Delete skips the PIN step and opens
            // the delete dialog at once. canManagePricing is fed from canFullEdit.
            ActionButtonsSection(
                item = item,
                onRestock = { setPendingEditMode(pendingEditMode, EditMode.RESTOCK); setShowPinDialog(showPinDialog, true) },
                onAdjustStock = { setPendingEditMode(pendingEditMode, EditMode.ADJUST_STOCK); setShowPinDialog(showPinDialog, true) },
                onAdjustPrice = { setPendingEditMode(pendingEditMode, EditMode.ADJUST_PRICE); setShowPinDialog(showPinDialog, true) },
                onFullEdit = { setPendingEditMode(pendingEditMode, EditMode.FULL_EDIT); setShowPinDialog(showPinDialog, true) },
                onDelete = { toggleDeleteDialog(true) },
                isLargeScreen = isLargeScreen,
                canRestock = canRestock,
                canAdjustStock = canAdjustStock,
                canAdjustPrice = canAdjustPrice,
                canManagePricing = canFullEdit,
                canDelete = canDelete
            )
        }

        Spacer(modifier = Modifier.height(32.dp))
    }
}
