/*
 * Renders an "Applies to" chip picker for a service: the whole order or chosen order items. It
 * keeps no state; the caller supplies the selected item ids and receives clicks through
 * onWholeOrder and onToggleItem with an item's id. An empty id set stands for the whole order.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.ui.screens.composables.common.sheet.SheetChoiceChip
import com.garmenix.project.ui.screens.composables.common.sheet.SheetSectionLabel
import com.garmenix.project.ui.theme.OraSemanticColors

@Composable
internal fun ServiceTargetChips(
    targetItems: List<OrderItemDomain>,
    selectedItemIds: Set<String>,
    colors: OraSemanticColors,
    onWholeOrder: () -> Unit,
    onToggleItem: (String) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        SheetSectionLabel("Applies to", colors)
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Selected only when no ids are set, so any id in the set, even one matching no listed
            // item, unhighlights this chip.
            SheetChoiceChip(
                label = "Whole order",
                selected = selectedItemIds.isEmpty(),
                colors = colors,
                enabled = true,
                onClick = onWholeOrder,
            )
            // Chips match by id, so items sharing an id highlight and toggle together.
            targetItems.forEach { item ->
                SheetChoiceChip(
                    label = item.name,
                    selected = selectedItemIds.contains(item.id),
                    colors = colors,
                    enabled = true,
                    onClick = { onToggleItem(item.id) },
                )
            }
        }
        // With no items only the Whole order chip shows, so the hint is dropped.
        if (targetItems.isNotEmpty()) {
            Text(
                text = "Pick items to narrow it down. Use ✕ below to remove a service.",
                color = colors.muted,
                fontSize = 12.sp,
                lineHeight = 16.sp,
            )
        }
    }
}
