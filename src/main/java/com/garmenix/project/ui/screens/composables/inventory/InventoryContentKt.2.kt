package com.garmenix.project.ui.screens.composables.inventory

import androidx.compose.runtime.MutableState
import cafe.adriel.voyager.navigator.Navigator
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.ui.screens.inventory.EditProductScreen
import com.garmenix.project.ui.screens.profile.SubscriptionScreen

private fun onServiceItemClick(
    hasFullAccess: Boolean,
    navigator: Navigator,
    businessType: BusinessType,
    pendingServiceEdit: MutableState<ProductDomain?>,
    showServiceEditPinVerification: MutableState<Boolean>,
    item: InventoryDomain,
) {
    // Without full access, a click opens the Starter subscription screen instead of any edit.
    if (!hasFullAccess) {
        navigator.push(SubscriptionScreen("Starter"))
    } else {
        // Only products can be edited. Any other inventory item makes the click do nothing.
        val product = item as? ProductDomain ?: return
        if (product.isService) {
            // The product is stored before the flag is raised, so the PIN verification step opened
            // by the flag already has its target.
            pendingServiceEdit.value = product
            showServiceEditPinVerification.value = true
        } else {
            // Variants are edited through their parent product
            val targetId = product.variantParentId ?: product.id
            navigator.push(EditProductScreen(targetId, product.businessId, businessType))
        }
    }
}

private fun onVariantItemClick(
    hasFullAccess: Boolean,
    navigator: Navigator,
    pendingVariantEdit: MutableState<ProductDomain?>,
    showVariantEditPinVerification: MutableState<Boolean>,
    product: ProductDomain,
) {
    if (!hasFullAccess) {
        navigator.push(SubscriptionScreen("Starter"))
    } else {
        // As with services, a variant edit is held pending behind PIN verification rather than
        // opened directly.
        pendingVariantEdit.value = product
        showVariantEditPinVerification.value = true
    }
}

private fun onDeleteItemClick(
    hasFullAccess: Boolean,
    navigator: Navigator,
    pendingDeleteItems: MutableState<List<InventoryDomain>>,
    showDeletePinVerification: MutableState<Boolean>,
    item: InventoryDomain,
) {
    requestDelete(hasFullAccess, navigator, pendingDeleteItems, showDeletePinVerification, item)
}

private fun onDeleteItemsClick(
    hasFullAccess: Boolean,
    navigator: Navigator,
    pendingDeleteItems: MutableState<List<InventoryDomain>>,
    showDeletePinVerification: MutableState<Boolean>,
    items: List<InventoryDomain>,
) {
    requestDelete(hasFullAccess, navigator, pendingDeleteItems, showDeletePinVerification, items)
}
