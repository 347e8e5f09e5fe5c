/*
 * Wraps the discount list in a modal bottom sheet, passing the discounts and both callbacks
 * unchanged to AppliedDiscountsContent as the sheet's content.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment.components

import androidx.compose.material3.ModalBottomSheet
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.garmenix.project.ui.screens.composables.dialogs.payment.models.CheckoutDiscountSelection
import com.garmenix.project.ui.screens.composables.dialogs.payment.models.CheckoutDiscountView
import com.garmenix.project.ui.theme.oraSemanticColors

@Composable
fun AppliedDiscountsDialog(
    discounts: List<CheckoutDiscountView>,
    onDismiss: () -> Unit,
    onApply: (List<CheckoutDiscountSelection>) -> Unit,
    modifier: Modifier = Modifier
) {
    // Swiping the sheet away or tapping outside it calls onDismiss, and its background uses the
    // theme's card color.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        modifier = modifier,
        containerColor = oraSemanticColors().card
    ) {
        AppliedDiscountsContent(
            discounts = discounts,
            onDismiss = onDismiss,
            onApply = onApply
        )
    }
}
