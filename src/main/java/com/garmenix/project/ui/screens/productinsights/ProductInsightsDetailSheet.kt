/*
 * Shows one product's insight detail in a modal bottom sheet. The title combines the row's name
 * with its category and the period label. Below it come the detail body, an optional inventory
 * button and a Close action. The caller owns visibility: a system dismiss request and the Close
 * action both call onDismiss, and onProduct goes unchanged to the content.
 */
package com.garmenix.project.ui.screens.productinsights

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.utils.ResolvedPeriod
import com.garmenix.project.ui.screens.composables.common.sheet.SheetPrimaryButton
import com.garmenix.project.ui.screens.composables.common.sheet.SheetTextActions
import com.garmenix.project.ui.screens.composables.common.sheet.SheetTitle
import com.garmenix.project.ui.screens.productinsights.models.ProductInsightDetail
import com.garmenix.project.ui.theme.oraSemanticColors
import com.garmenix.project.ui.utils.label

@Composable
fun ProductInsightsDetailSheet(
    detail: ProductInsightDetail,
    period: ResolvedPeriod,
    onProduct: (String) -> Unit,
    onOpenInventory: (() -> Unit)?,
    onDismiss: () -> Unit,
) {
    val colorScheme = oraSemanticColors()

    // skipPartiallyExpanded = true opens the sheet straight to full height, with no half-height
    // stop.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = colorScheme.card,
    ) {
        // verticalScroll lets long content scroll inside the sheet. Applying navigationBarsPadding
        // after the side padding adds the system bar inset, so the actions stay above the
        // navigation bar.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(start = 20.dp, end = 20.dp, bottom = 20.dp)
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            SheetTitle(
                title = detail.row.name,
                subtitle = "${detail.row.category} · ${period.label}",
                colors = colorScheme,
            )

            ProductInsightsDetailContent(
                detail = detail,
                period = period,
                onProduct = onProduct,
            )

            // A null onOpenInventory hides the button entirely rather than showing it disabled, so
            // enabled is always true whenever it appears.
            if (onOpenInventory != null) {
                SheetPrimaryButton(
                    text = "Open in Inventory",
                    enabled = true,
                    colors = colorScheme,
                    onClick = onOpenInventory,
                )
            }
            // Close uses the same onDismiss as the sheet's own dismiss request, so the caller must
            // remove the sheet in that callback.
            SheetTextActions(
                colors = colorScheme,
                dismissLabel = "Close",
                onDismiss = onDismiss,
            )
        }
    }
}
