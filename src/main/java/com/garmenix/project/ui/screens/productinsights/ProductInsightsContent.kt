/*
 * Renders the product insights screen with MoneyAdaptiveLayout, passing the same state and
 * callbacks to a phone layout or a desktop layout. The compact branch also overlays a detail
 * sheet, and the sheet's product picks and dismissal go back through onAction as SelectProduct
 * actions.
 */
package com.garmenix.project.ui.screens.productinsights

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garmenix.project.ui.screens.composables.common.MoneyAdaptiveLayout

import kotlinx.datetime.LocalDate

@Composable
fun ProductInsightsContent(
    state: ProductInsightsUiState,
    onAction: (ProductInsightsAction) -> Unit,
    onBack: () -> Unit,
    onExport: () -> Unit,
    onLockedPeriod: (LocalDate) -> Unit,
    onOpenInventory: ((String) -> Unit)?,
) {
    MoneyAdaptiveLayout(
        compact = {
            BoxWithConstraints(Modifier.fillMaxSize()) {
                // The period goes in the top bar once the available width reaches 600 dp. For
                // example, 640 dp gives true and 400 dp gives false.
                ProductInsightsPhoneContent(
                    state = state,
                    onAction = onAction,
                    onBack = onBack,
                    onExport = onExport,
                    onLockedPeriod = onLockedPeriod,
                    periodInTopBar = maxWidth >= 600.dp,
                )
            }

            // Only show the sheet when the loaded detail matches the current selection
            val detail = state.detail?.takeIf { state.selectedProductId == it.row.id }
            if (detail != null) {
                // Kept in a local val so the null check below still holds inside the lambda.
                val inventoryId = detail.row.inventoryId
                // After a product pick, the sheet stays hidden until state.detail's row id matches
                // the new selectedProductId.
                ProductInsightsDetailSheet(
                    detail = detail,
                    period = state.resolvedPeriod,
                    onProduct = { productId ->
                        onAction(ProductInsightsAction.SelectProduct(productId))
                    },
                    onOpenInventory = if (onOpenInventory != null && inventoryId != null) {
                        { onOpenInventory(inventoryId) }
                    } else {
                        // Null when either the caller gave no handler or the row has no inventory
                        // id.
                        null
                    },
                    onDismiss = {
                        onAction(ProductInsightsAction.SelectProduct(null))
                    },
                )
            }
        },
        wide = {
            ProductInsightsDesktopContent(
                state = state,
                onAction = onAction,
                onBack = onBack,
                onExport = onExport,
                onLockedPeriod = onLockedPeriod,
                onOpenInventory = onOpenInventory,
            )
        },
    )
}
