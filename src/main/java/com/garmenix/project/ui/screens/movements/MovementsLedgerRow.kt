/*
 * Draws one movement as a row of the ledger table, with five weighted cells: day and time, a title
 * column with extra lines and an actions menu, the amount or counted value, and two balances after
 * the movement. Colors come from the row's tone and countTone and from the passed semantic
 * palette. COUNT rows are drawn with the table's selected styling. User actions go only through
 * the menu, which gets the same row and callbacks.
 */
package com.garmenix.project.ui.screens.movements

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garmenix.project.ui.screens.composables.common.OraTableCell
import com.garmenix.project.ui.screens.composables.common.OraTableCellGap
import com.garmenix.project.ui.screens.composables.common.OraTableRow
import com.garmenix.project.ui.theme.OraSemanticColors

@Composable
fun MovementsLedgerRow(
    row: MovementRowUi,
    index: Int,
    isLast: Boolean,
    colors: OraSemanticColors,
    callbacks: MovementsCallbacks,
) {
    // MOVE and COUNT rows share the plain text color, so only money in and money out get a colored
    // amount.
    val amountColor = when (row.tone) {
        MovementTone.IN -> colors.positive
        MovementTone.OUT -> colors.spend
        MovementTone.MOVE, MovementTone.COUNT -> colors.text
    }
    // Method is skipped when the title already mentions it
    val supporting = listOfNotNull(
        row.method.takeIf { it.isNotBlank() && row.title.contains(it).not() },
        row.by.takeIf { it.isNotBlank() },
        row.subtitleExtra.takeIf { it.isNotBlank() },
    ).joinToString(" · ")

    OraTableRow(
        index = index,
        isLast = isLast,
        selected = row.tone == MovementTone.COUNT,
    ) {
        // Weights sum to 6.8 (1.15 + 2.25 + 1.2 + 1.1 + 1.1), so this cell takes about 17% of the
        // width and the title column about 33%.
        OraTableCell(
            text = row.dayLabel,
            weight = 1.15f,
            supporting = row.time,
        )
        // Half the usual cell gap keeps the menu close to the text it acts on.
        Row(
            modifier = Modifier.weight(2.25f),
            horizontalArrangement = Arrangement.spacedBy(OraTableCellGap / 2),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) lets the text take all space the menu leaves, so long titles wrap and
            // ellipsize instead of pushing the menu out.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // The title turns negative-colored from countTone alone, whatever the row's tone
                // is.
                Text(
                    text = row.title,
                    style = MaterialTheme.typography.bodyMedium,
                    color = if (row.countTone == MovementTone.OUT) colors.negative else MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Medium,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // If method, by and subtitleExtra all drop out, for example method "Cash" in the
                // title "Cash sale" with the other two blank, this line is not drawn at all.
                if (supporting.isNotBlank()) {
                    Text(
                        text = supporting,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // Both the count change and the tag are drawn only when non-null.
                row.countChange?.let { change ->
                    Text(
                        text = change,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                row.tag?.let { tag ->
                    Text(
                        text = tag,
                        style = MaterialTheme.typography.labelSmall,
                        color = colors.warningText,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
            MovementRowActionsMenu(
                row = row,
                colors = colors,
                callbacks = callbacks,
            )
        }
        // A counted label takes the place of the amount, with the expected value beneath it.
        if (row.countedLabel != null) {
            OraTableCell(
                text = row.countedLabel,
                weight = 1.2f,
                alignEnd = true,
                color = if (row.countTone == MovementTone.OUT) colors.negative else colors.text,
                fontWeight = FontWeight.SemiBold,
                supporting = row.expectedLabel,
            )
        } else {
            // A blank amount shows a dash, so the cell is never empty.
            OraTableCell(
                text = row.amount.ifBlank { "—" },
                weight = 1.2f,
                alignEnd = true,
                color = amountColor,
                fontWeight = FontWeight.SemiBold,
            )
        }
        // Both balances are shown as given and are not formatted here.
        OraTableCell(text = row.cashAfter, weight = 1.1f, alignEnd = true)
        OraTableCell(text = row.mpesaAfter, weight = 1.1f, alignEnd = true)
    }
}
