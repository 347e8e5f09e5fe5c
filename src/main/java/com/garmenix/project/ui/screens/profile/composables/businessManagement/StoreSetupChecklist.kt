/*
 * Renders two small profile pieces from data passed in: a store setup checklist and an M-Pesa
 * status tile. The checklist counts unfinished items to build its heading, then draws one row per
 * item with a round marker, the label, and a button only for unfinished items that carry a click
 * handler. The tile asks mpesaStatus for a colour and a label for the given store and shows them
 * under a fixed caption. Both take their palette from oraSemanticColors, and neither holds state
 * of its own.
 */
package com.garmenix.project.ui.screens.profile.composables.businessManagement

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.ui.theme.oraSemanticColors

/** The store setup rows: done rows get a check, open rows their action button when it has a target. */
@Composable
internal fun StoreSetupChecklist(items: List<StoreSetupItem>) {
    val colors = oraSemanticColors()
    // Counts unfinished items: with three items of which one is done, left is 2 and the heading
    // reads "Store setup · 2 left"; an empty list gives 0 and so the "complete" heading.
    val left = items.count { !it.done }
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            if (left == 0) "Store setup complete" else "Store setup · $left left",
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleSmall,
            color = colors.text,
        )
        items.forEach { item ->
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // The circle is a fixed 20dp whether or not a check is drawn, so labels line up
                // across done and open rows.
                Box(
                    Modifier.size(20.dp).background(
                        if (item.done) colors.positiveContainer else colors.tile,
                        CircleShape,
                    ),
                    contentAlignment = Alignment.Center,
                ) {
                    if (item.done) Icon(Icons.Default.Check, null, Modifier.size(14.dp), colors.positive)
                }
                // weight(1f) gives the label all remaining width, which pushes any action button
                // to the row's end.
                Text(
                    item.label,
                    modifier = Modifier.weight(1f).padding(start = 10.dp),
                    color = if (item.done) colors.muted else colors.text,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // Copied to a local val so the null check below can smart-cast it to a non-null
                // lambda for TextButton.
                val onClick = item.onClick
                // A done item never shows its button, and an open item without a handler shows
                // only its label.
                if (!item.done && onClick != null) {
                    TextButton(onClick = onClick) { Text(item.action) }
                }
            }
        }
    }
}

/** Sales-row tile with the store's M-Pesa state: a coloured dot and the short label. */
@Composable
internal fun MpesaStatTile(store: BusinessDomain, modifier: Modifier = Modifier) {
    val colors = oraSemanticColors()
    // One call supplies both the dot colour and the label, so the two always describe the same
    // state.
    val status = mpesaStatus(store)
    Column(
        modifier = modifier.background(colors.tile, RoundedCornerShape(12.dp)).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text("M-Pesa", color = colors.muted, style = MaterialTheme.typography.labelSmall)
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            Box(Modifier.size(8.dp).background(status.color, CircleShape))
            // A single line with an ellipsis keeps a long status from wrapping and making the tile
            // taller.
            Text(
                status.label,
                color = colors.text,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.titleMedium,
            )
        }
    }
}
