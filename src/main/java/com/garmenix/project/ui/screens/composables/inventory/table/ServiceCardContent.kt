/*
 * Draws one service tile. ServiceInventoryCardItem wraps a Column in a clickable surface and runs
 * ServiceCardContent inside it, which stacks the icon tile, name, price and a last-updated row.
 * Card taps send the service to onItemClick, and the optional edit chip sends it to onEdit.
 * ServiceCardContent's body needs a ColumnScope receiver, so it must run inside a Column.
 */
package com.garmenix.project.ui.screens.composables.inventory.table

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.garmenix.project.common.utils.toKsh
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ServicePricingType
import com.garmenix.project.ui.theme.oraMonoFontFamily

private class ServiceCardContent(
    private val service: ProductDomain,
    private val onEdit: ((ProductDomain) -> Unit)?,
) {
    /**
     * Member extension on ColumnScope, so a caller needs both this object and a column scope in
     * reach, as the with block below supplies.
     */
    @Suppress("unused")
@Composable
    fun ColumnScope.invoke() {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(9.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            ServiceIconTile(service = service)

            // The name is kept to one line and cut with an ellipsis when too long.
            Text(
                service.name,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodyMedium
            )

            Text(
                text = when (service.servicePricingType) {
                    ServicePricingType.VARIABLE -> "Variable"
                    else -> service.sellingPrice.toKsh()
                },
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.SemiBold,
                fontFamily = oraMonoFontFamily(),
                style = MaterialTheme.typography.bodyMedium
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = serviceUpdatedAgo(service.lastUpdated),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall
                )

                // With no edit callback the chip is left out, and the row holds only the
                // timestamp.
                if (onEdit != null) {
                    // The chip has its own onClick, so a tap on it reaches onEdit rather than the
                    // card's onItemClick.
                    Surface(
                        onClick = { onEdit(service) },
                        shape = RoundedCornerShape(18.dp),
                        color = MaterialTheme.colorScheme.secondaryContainer
                    ) {
                        editLabel()
                    }
                }
            }
        }
    }
}

// One service tile of ServiceInventoryCardGrid: a clickable card around ServiceCardContent.
@Composable
fun ServiceInventoryCardItem(
    service: ProductDomain,
    onItemClick: (ProductDomain) -> Unit,
    onEdit: ((ProductDomain) -> Unit)?,
) {
    Surface(
        onClick = { onItemClick(service) },
        shape = RoundedCornerShape(14.dp),
        color = MaterialTheme.colorScheme.surface,
        tonalElevation = 1.dp,
        modifier = Modifier.fillMaxWidth()
    ) {
        Column {
            // A new ServiceCardContent is built on each composition: with makes it the dispatch
            // receiver, while the Column lambda supplies the ColumnScope.
            with(ServiceCardContent(service, onEdit)) { invoke() }
        }
    }
}
