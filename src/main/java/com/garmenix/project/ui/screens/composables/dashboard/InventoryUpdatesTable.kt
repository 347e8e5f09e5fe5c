/*
 * Lists product stock updates as rows separated by dividers, each showing the product name, who
 * made the change, and a stock-level text at the end. Only the first take entries are shown, in
 * the order of the list, so any sorting is up to the caller.
 */
package com.garmenix.project.ui.screens.composables.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.supabase.inventory.ProductUpdateDomain

/** The first [take] stock updates: product, stock level and who made the change. */
@Composable
fun InventoryUpdatesTable(
    updates: List<ProductUpdateDomain>,
    modifier: Modifier = Modifier,
    take: Int,
    userMap: Map<String, String>,
) {
    Column(modifier = modifier) {
        // Example: with 10 updates and take 5, five rows appear; take 0 or an empty list draws
        // nothing, and a negative take makes List.take throw. A divider goes only between rows,
        // never above the first.
        updates.take(take).forEachIndexed { index, update ->
            if (index > 0) HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        update.displayName(),
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // The name found for userId in userMap comes first; if the id is missing,
                    // updatedBy is shown, and if that is null the line is empty.
                    Text(
                        userMap[update.userId] ?: update.updatedBy.orEmpty(),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                Text(stockLevelDescription(update), style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
