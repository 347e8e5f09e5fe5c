package com.garmenix.project.ui.screens.composables.inventory.detailsheet

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductSellingUnitDomain
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import com.garmenix.project.domain.models.supabase.inventory.UpdateType
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.Quantity
import com.garmenix.project.domain.utils.parseStockInput
import com.garmenix.project.ui.screens.composables.inventory.detailsheet.models.EditMode
import com.garmenix.project.ui.screens.inventory.product.ProductAction
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.screens.user.UserUiState
import kotlin.time.Instant

private fun getWholesalePrice(wholesalePrice: MutableState<String>): String =
    wholesalePrice.value

private fun setWholesalePrice(
    wholesalePrice: MutableState<String>,
    value: String
) {
    wholesalePrice.value = value
}

private fun getResellerPrice(resellerPrice: MutableState<String>): String =
    resellerPrice.value

private fun setResellerPrice(
    resellerPrice: MutableState<String>,
    value: String
) {
    resellerPrice.value = value
}

private fun getPackSize(packSize: MutableState<String>): String = packSize.value

private fun setPackSize(
    packSize: MutableState<String>,
    value: String
) {
    packSize.value = value
}

private fun getHasError(hasError: MutableState<Boolean>): Boolean = hasError.value

private fun setHasError(
    hasError: MutableState<Boolean>,
    value: Boolean
) {
    hasError.value = value
}

private fun getSelectedBomMaterial(
    selectedBomMaterial: MutableState<RawMaterialDomain?>
): RawMaterialDomain? = selectedBomMaterial.value

private fun setSelectedBomMaterial(
    selectedBomMaterial: MutableState<RawMaterialDomain?>,
    value: RawMaterialDomain?
) {
    selectedBomMaterial.value = value
}

private fun getBomQuantity(bomQuantity: MutableState<String>): String =
    bomQuantity.value

private fun setBomQuantity(
    bomQuantity: MutableState<String>,
    value: String
) {
    bomQuantity.value = value
}

private fun getExpandedBomMaterial(
    expandedBomMaterial: MutableState<Boolean>
): Boolean = expandedBomMaterial.value

private fun setExpandedBomMaterial(
    expandedBomMaterial: MutableState<Boolean>,
    value: Boolean
) {
    expandedBomMaterial.value = value
}

private fun getUserState(userState: State<UserUiState>): UserUiState = userState.value

private fun onPinVerified(
    onNavigateToFullEdit: (() -> Unit)?,
    pendingEditMode: MutableState<EditMode?>,
    editMode: MutableState<EditMode>,
    showPinDialog: MutableState<Boolean>,
    hasError: MutableState<Boolean>,
    isVerified: Boolean
) {
    if (isVerified) {
        // With no navigation callback, FULL_EDIT falls through and becomes the local edit mode.
        if (getPendingEditMode(pendingEditMode) == EditMode.FULL_EDIT && onNavigateToFullEdit != null) {
            onNavigateToFullEdit()
        } else {
            // Non-null assertion: a successful verification must have a pending edit mode set,
            // unless that mode is FULL_EDIT and a navigation callback exists. Otherwise this
            // throws.
            setEditMode(editMode, getPendingEditMode(pendingEditMode)!!)
        }
        setShowPinDialog(showPinDialog, false)
        setPendingEditMode(pendingEditMode, null)
    } else {
        // A failed check keeps the dialog open and the pending mode intact, so the user can retry.
        setHasError(hasError, true)
    }
}

private fun updateItemCallback(
    onUpdateItem: (
        InventoryDomain,
        UpdateType,
        Double?,
        Boolean,
        RawMaterialDomain?
    ) -> Unit,
    updatedItem: InventoryDomain,
    type: UpdateType
) {
    // Plain updates pass no amount, false and no material for the extra arguments.
    onUpdateItem(updatedItem, type, null, false, null)
}

private fun onStockAlertsMuted(
    productScreenModel: ProductScreenModel,
    item: InventoryDomain,
    onItemRefreshed: (InventoryDomain) -> Unit,
    muted: Boolean
) {
    // Unchecked cast: this must only be called for a ProductDomain, or it throws
    // ClassCastException.
    productScreenModel.onAction(
        ProductAction.SetStockAlertsMuted(
            productId = (item as ProductDomain).id,
            productName = item.name,
            muted = muted
        )
    )
    // Updates the shown item from a local copy so the sheet reflects the new mute state.
    onItemRefreshed(item.copy(muteStockAlerts = muted))
}

private fun onRestockQuantityChanged(
    restockQuantity: MutableState<String>,
    value: String
) {
    setRestockQuantity(restockQuantity, value)
}

private fun restockConfirm(
    item: InventoryDomain,
    stockUnit: ProductSellingUnitDomain,
    screenScope: ColumnScope,
    productScreenModel: ProductScreenModel,
    onDismiss: () -> Unit,
    onUpdateItem: (
        InventoryDomain,
        UpdateType,
        Double?,
        Boolean,
        RawMaterialDomain?
    ) -> Unit,
    restockQuantity: MutableState<String>,
    restockExpiresAt: MutableState<String>,
    restockLotNumber: MutableState<String>,
    editMode: MutableState<EditMode>
) {
    // Input that fails to parse counts as 0.0, which the check below turns into a no-op with the
    // fields kept.
    val enteredQty = parseStockInput(getRestockQuantity(restockQuantity), item is ProductDomain) ?: 0.0
    // Stock is stored in base units, so the entered amount is converted through the chosen selling
    // unit before being added.
    val qty = stockInBaseUnits(enteredQty, stockUnit)
    // Zero or negative quantities are ignored and nothing is reset.
    if (qty > 0.0) {
        // A blank or malformed date leaves the expiry unset.
        val parsedExpiry = screenScope.runCatching {
            // The expiry is taken as midnight UTC of the entered day.
            Instant.parse("${getRestockExpiresAt(restockExpiresAt)}T00:00:00Z")
        }.getOrNull()
        val updatedItem = when (item) {
            is ProductDomain -> item.copy(
                currentStock = Quantity.round(item.currentStock + qty),
                updatedAt = OraClock.now()
            )

            is RawMaterialDomain -> item.copy(
                quantity = item.quantity + qty,
                updatedAt = OraClock.now()
            )
        }
        // Only products carry the reason, lot and expiry, and close the sheet. Raw materials go
        // through the callback and drop lot and expiry.
        if (updatedItem is ProductDomain) {
            val baseUnitLabel = updatedItem.unit
            // The reason records the amount as entered with its unit, not the converted base
            // amount.
            val reason = restockReason(
                userQuantity = enteredQty,
                stockUnit = stockUnit,
                baseUnit = baseUnitLabel
            )
            productScreenModel.onAction(
                ProductAction.UpdateInventoryItem(
                    product = updatedItem,
                    updateType = UpdateType.QUANTITY_ADDED,
                    reason = reason,
                    lotNumber = getRestockLotNumber(restockLotNumber).takeIf { it.isNotBlank() },
                    expiresAt = parsedExpiry
                )
            )
            onDismiss()
        } else {
            onUpdateItem(updatedItem, UpdateType.QUANTITY_ADDED, null, false, null)
        }
        // Runs after either path so the next restock starts with empty fields.
        setEditMode(editMode, EditMode.NONE)
        setRestockQuantity(restockQuantity, "")
        setRestockLotNumber(restockLotNumber, "")
        setRestockExpiresAt(restockExpiresAt, "")
    }
}

private fun onRestockLotNumberChanged(
    restockLotNumber: MutableState<String>,
    value: String
) {
    setRestockLotNumber(restockLotNumber, value)
}

private fun onRestockExpiresAtChanged(
    restockExpiresAt: MutableState<String>,
    value: String
) {
    setRestockExpiresAt(restockExpiresAt, value)
}

private fun onStockUnitIdChanged(
    stockUnitId: MutableState<String?>,
    value: String?
) {
    setStockUnitId(stockUnitId, value)
}

private fun onAdjustedQuantityChanged(
    adjustedQuantity: MutableState<String>,
    value: String
) {
    setAdjustedQuantity(adjustedQuantity, value)
}

private fun onAdjustmentReasonChanged(
    adjustmentReason: MutableState<String>,
    value: String
) {
    setAdjustmentReason(adjustmentReason, value)
}
