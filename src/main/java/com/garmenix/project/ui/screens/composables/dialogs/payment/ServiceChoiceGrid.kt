/*
 * Lays out service products as a two-column grid of selectable cards. The card whose id equals
 * selectedId is marked, and each card gets the status looked up by its service id. Taps report the
 * service through onSelect, so the caller holds the selection.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.ui.theme.OraSemanticColors

@Composable
fun ServiceChoiceGrid(
    services: List<ProductDomain>,
    selectedId: String?,
    attachmentStatusByServiceId: Map<String, ServiceAttachmentStatus>,
    colors: OraSemanticColors,
    onSelect: (ProductDomain) -> Unit
) {
    // Rows stack with 8dp gaps, and an empty services list draws an empty column.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // chunked(2) makes pairs, so five services give rows of 2, 2 and 1.
        services.chunked(2).forEach { rowServices ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // IntrinsicSize.Min sets the row to its tallest card, and fillMaxHeight stretches
                // both cards to match. A service without a map entry gets a null status.
                rowServices.forEach { service ->
                    ServiceChoiceCard(
                        item = service,
                        selected = service.id == selectedId,
                        attachmentStatus = attachmentStatusByServiceId[service.id],
                        colors = colors,
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight(),
                        onClick = { onSelect(service) }
                    )
                }
                // Keep a lone card in the last row at half width
                if (rowServices.size == 1) {
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}
