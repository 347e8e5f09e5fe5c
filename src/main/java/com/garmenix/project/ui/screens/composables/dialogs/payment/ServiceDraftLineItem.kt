/*
 * Draws one line of a service draft as a row: the service name with an optional NEW badge, a muted
 * scope line under it, the formatted total, and one trailing action. Everything visual hangs on
 * line.removed, so a removed line stays on screen struck through and muted with an Undo button,
 * while an active line offers a remove button. The row never changes the line itself and relies on
 * the caller to update removed through onRemove and onUndo and then recompose.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.ui.theme.OraSemanticColors
import com.garmenix.project.ui.theme.oraMonoFontFamily

@Composable
fun ServiceDraftLineItem(
    line: ServiceDraftLine,
    scope: String,
    isNew: Boolean,
    colors: OraSemanticColors,
    onRemove: () -> Unit,
    onUndo: () -> Unit
) {
    // Both values come from line.removed, so the name, scope and total switch style together; the
    // scope always uses the muted colour, so only its strike-through changes.
    val textDecoration = if (line.removed) TextDecoration.LineThrough else TextDecoration.None
    val textColor = if (line.removed) colors.muted else colors.text
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 14.dp, top = 4.dp, end = 4.dp, bottom = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives this column whatever width the total and action leave, so a long name
        // or scope is cut off with an ellipsis instead of pushing the price out of the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = line.service.name,
                    color = textColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    textDecoration = textDecoration,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                // The badge depends only on isNew, so a line that is both new and removed still
                // shows it next to the struck-through name.
                if (isNew) {
                    Text(
                        text = "NEW",
                        modifier = Modifier
                            .background(colors.accentContainer, RoundedCornerShape(999.dp))
                            .padding(horizontal = 6.dp, vertical = 1.dp),
                        color = colors.accent,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            Text(
                text = scope,
                color = colors.muted,
                fontSize = 12.sp,
                textDecoration = textDecoration,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        // The total has no maxLines or weight, so it keeps its natural width, and the monospace
        // font gives each digit the same width from row to row.
        Text(
            text = formatCurrency(line.total),
            color = textColor,
            fontSize = 14.sp,
            fontFamily = oraMonoFontFamily(),
            textDecoration = textDecoration
        )

        // Exactly one action is shown, and it flips only after the caller recomposes with a
        // changed removed flag.
        if (line.removed) {
            TextButton(onClick = onUndo) {
                Text("Undo", color = colors.accent, fontWeight = FontWeight.SemiBold)
            }
        } else {
            PaymentRemoveButton(
                description = "Remove ${line.service.name}",
                colors = colors,
                onClick = onRemove
            )
        }
    }
}
