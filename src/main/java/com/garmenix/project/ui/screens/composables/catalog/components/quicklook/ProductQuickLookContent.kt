/*
 * Fills a column with the quick look's parts in a fixed order: a header row with badge, label and
 * close button, then the name, then the optional description, facts and turn-off link. Every color
 * is derived from onPrimary, so the text reads against a primary-colored surface, with the header
 * at 0.8 alpha and the description at 0.9. Optional parts are left out of the composition
 * entirely, so the column's 6 dp gaps appear only between parts that are actually shown.
 */
package com.garmenix.project.ui.screens.composables.catalog.components.quicklook

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The inside of the quick-look bubble: badge and label, the product name, its description and
 * its facts, a close button, and the "turn off" link when [onTurnOff] is given.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ProductQuickLookContent(
    ui: ProductQuickLookUi,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
    onTurnOff: (() -> Unit)? = null,
) {
    val onPrimary = MaterialTheme.colorScheme.onPrimary
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // The label takes weight(1f), which pushes the close button to the end of the row whatever
        // the label's length.
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = "${ui.badge} · ${ui.label}",
                color = onPrimary.copy(alpha = 0.8f),
                style = MaterialTheme.typography.labelSmall,
                modifier = Modifier.weight(1f),
            )
            // The button is shrunk to 24 dp around a 16 dp icon, which keeps the header row close
            // to the label's height.
            IconButton(onClick = onClose, modifier = Modifier.size(24.dp)) {
                Icon(Icons.Filled.Close, contentDescription = "Close", tint = onPrimary, modifier = Modifier.size(16.dp))
            }
        }
        Text(text = ui.name, color = onPrimary, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        ui.description?.let {
            Text(text = it, color = onPrimary.copy(alpha = 0.9f), style = MaterialTheme.typography.bodySmall)
        }
        // The empty-list check keeps an empty FlowRow, and the gap it would add, out of the
        // column. When the chips overflow the width, FlowRow wraps them onto extra lines with 6 dp
        // between rows.
        if (ui.facts.isNotEmpty()) {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                ui.facts.forEach { ProductQuickLookChip(it) }
            }
        }
        if (onTurnOff != null) {
            ProductQuickLookTurnOff(onClick = onTurnOff)
        }
    }
}
