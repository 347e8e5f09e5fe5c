/*
 * Renders a bordered "On this order" card summarizing a service draft. If the draft has no lines
 * it shows a hint, otherwise one line item per draft line, and it always ends with a tinted row
 * showing the draft total. Target order items are turned into an id-to-name map so that
 * `scopeLabel` can name the single item a line applies to. Remove and undo taps pass the line's
 * service id to the caller's callbacks.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.ui.screens.composables.common.sheet.SheetSectionLabel
import com.garmenix.project.ui.theme.OraSemanticColors
import com.garmenix.project.ui.theme.oraMonoFontFamily

@Composable
fun ServiceDraftSummarySection(
    draft: ServiceDraft,
    targetItems: List<OrderItemDomain>,
    colors: OraSemanticColors,
    onRemove: (String) -> Unit,
    onUndo: (String) -> Unit,
) {
    // The 14dp radius is shared with the total row, which rounds only its bottom corners to the
    // same radius so its tint stays inside the border.
    val shape = RoundedCornerShape(14.dp)
    // If two items share an id, `associate` keeps the last one. The map is only read for lines
    // that target exactly one item.
    val itemNames = targetItems.associate { it.id to it.name }

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        SheetSectionLabel("On this order", colors)
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, colors.cardBorder, shape),
        ) {
            // The hint is an extra row, not a replacement, so the total row still renders below it
            // even when the draft is empty.
            if (draft.lines.isEmpty()) {
                Text(
                    text = "No services yet. Tap a service above to add it.",
                    color = colors.muted,
                    fontSize = 13.sp,
                    modifier = Modifier.padding(14.dp),
                )
            }

            for (line in draft.lines) {
                // `isNew` is forced to false for removed lines, so a removed line never shows as
                // new even when `draft.isNew` returns true for its service.
                ServiceDraftLineItem(
                    line = line,
                    scope = scopeLabel(line, itemNames),
                    isNew = !line.removed && draft.isNew(line.service.id),
                    colors = colors,
                    onRemove = { onRemove(line.service.id) },
                    onUndo = { onUndo(line.service.id) },
                )
                // A divider follows every line, including the last, which separates that line from
                // the total row.
                HorizontalDivider(color = colors.cardBorder)
            }

            // Total row
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        colors.segmentTrack.copy(alpha = 0.5f),
                        RoundedCornerShape(bottomStart = 14.dp, bottomEnd = 14.dp),
                    )
                    .padding(horizontal = 14.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The 1f weight makes the label fill the spare width, pushing the amount to the
                // row's end.
                Text(
                    text = "Services total",
                    modifier = Modifier.weight(1f),
                    color = colors.text,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
                // The amount is `draft.total` as given and is not recomputed from the visible
                // lines.
                Text(
                    text = formatCurrency(draft.total),
                    color = colors.text,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = oraMonoFontFamily(),
                )
            }
        }
    }
}

/**
 * Examples: a whole-order line gives "Whole order". One id "a" with a→"Shirt" gives "Shirt", and
 * an id missing from the map gives "1 item". Three ids give "3 items". Zero ids on a line that
 * isn't whole-order gives "0 items".
 */
private fun scopeLabel(line: ServiceDraftLine, itemNames: Map<String, String>): String = when {
    line.appliesToWholeOrder -> "Whole order"
    line.targetItemIds.size == 1 -> itemNames[line.targetItemIds.first()] ?: "1 item"
    else -> "${line.targetItemIds.size} items"
}
