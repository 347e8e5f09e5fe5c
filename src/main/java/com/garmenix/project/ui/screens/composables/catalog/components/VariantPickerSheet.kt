/*
 * Shows the variant picker content inside a Material 3 modal bottom sheet with the theme's card
 * color. Every parameter is passed through unchanged, so quantity edits and dismissal reach the
 * caller's callbacks.
 */
package com.garmenix.project.ui.screens.composables.catalog.components

import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import com.garmenix.project.domain.models.PriceTier
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductVariantDomain
import com.garmenix.project.domain.models.supabase.inventory.VariantAttributeTypeDomain
import com.garmenix.project.ui.theme.oraSemanticColors

/**
 * Bottom sheet for selecting product variants with per-variant quantity control.
 */
@Composable
fun VariantPickerSheet(
    parent: ProductDomain,
    cartQuantities: Map<String, Double>,
    attributeTypes: List<VariantAttributeTypeDomain> = emptyList(),
    priceTier: PriceTier = PriceTier.RETAIL,
    onQuantityChanged: (ProductVariantDomain, Double) -> Unit,
    onDismiss: () -> Unit
) {
    // skipPartiallyExpanded makes the sheet open fully expanded with no half-height stop, so the
    // variant list does not first appear cut off.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = oraSemanticColors().card
    ) {
        // onDismiss goes both to the sheet, for swipe-down or scrim taps, and to the content, so
        // every way of closing reaches the same caller callback.
        VariantPickerContent(
            parent = parent,
            cartQuantities = cartQuantities,
            attributeTypes = attributeTypes,
            priceTier = priceTier,
            onQuantityChanged = onQuantityChanged,
            onDismiss = onDismiss
        )
    }
}
