/*
 * Renders one kitchen display ticket as a rounded card whose accent colour, border strength and
 * background tint are all chosen from the ticket's urgency. The header row puts the station pill,
 * table label and ticket number on the left, and the elapsed-time pill and urgency bar on the
 * right. Item lines follow, then notes only when there are any, then a divider and a full-width
 * action button. The ticket's showCheckIcon flag picks which of two button styles is drawn.
 * Everything reads from the KitchenTicket passed in, and the card holds no state of its own.
 */
package com.garmenix.project.ui.screens.kds

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.ui.screens.kds.models.KitchenTicket
import com.garmenix.project.ui.screens.kds.models.KitchenUrgency

@Composable
fun KitchenTicketCard(ticket: KitchenTicket) {
    // Reading the scheme once keeps every tint below tied to the current theme, so a light or dark
    // theme change recolours the whole card.
    val colorScheme = MaterialTheme.colorScheme

    // Both this when and the border one below are used as values with no else branch, so every
    // KitchenUrgency case has to be listed in each of them.
    val accent = when (ticket.urgency) {
        KitchenUrgency.Calm -> colorScheme.primary
        KitchenUrgency.Amber -> colorScheme.tertiary
        KitchenUrgency.Hot -> colorScheme.error
    }

    // Calm gets the neutral outline colour. Amber and Hot reuse their accent at partial alpha, and
    // Hot's 0.55 is stronger than Amber's 0.45, so hotter tickets get a more visible edge.
    val border = when (ticket.urgency) {
        KitchenUrgency.Calm -> colorScheme.outlineVariant
        KitchenUrgency.Amber -> colorScheme.tertiary.copy(alpha = 0.45f)
        KitchenUrgency.Hot -> colorScheme.error.copy(alpha = 0.55f)
    }

    // The gradient runs top to bottom from the opaque container colour through a 9% accent band
    // and back again. Only the middle of the card picks up the urgency tint.
    val bgBrush = Brush.verticalGradient(
        colors = listOf(
            colorScheme.surfaceContainerHigh.copy(alpha = 1f),
            accent.copy(alpha = 0.09f),
            colorScheme.surfaceContainerHigh.copy(alpha = 1f),
        )
    )

    // The Surface is transparent so the Box gradient shows through, and Surface clips its content
    // to the 24dp shape so the gradient keeps the rounded corners.
    Surface(
        shape = RoundedCornerShape(24.dp),
        color = Color.Transparent,
        border = BorderStroke(1.dp, border),
    ) {
        // The background is applied before the padding, so the gradient fills the whole card and
        // the 16dp inset only moves the content.
        Box(
            modifier = Modifier
                .background(bgBrush)
                .padding(16.dp),
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // SpaceBetween pins the identity column to the left edge and the timer column to
                // the right. Top alignment keeps both pill rows level when the table label wraps.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // A 999dp radius is far more than half the pill's height, so the corners
                        // clamp into a full capsule whatever the text size.
                        Surface(
                            shape = RoundedCornerShape(999.dp),
                            color = accent.copy(alpha = 0.15f),
                            border = BorderStroke(1.dp, accent.copy(alpha = 0.35f)),
                        ) {
                            Text(
                                text = ticket.stationLabel.uppercase(),
                                modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
                                color = accent,
                                style = MaterialTheme.typography.labelMedium,
                                fontWeight = FontWeight.Bold,
                                letterSpacing = 1.1.sp,
                            )
                        }
                        // The table label is capped at two lines with an ellipsis, so a long name
                        // cannot push the item list down indefinitely.
                        Text(
                            text = ticket.tableLabel,
                            style = MaterialTheme.typography.headlineSmall,
                            color = colorScheme.onSurface,
                            fontWeight = FontWeight.Black,
                            letterSpacing = (-0.3).sp,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                        Text(
                            text = ticket.ticketNumber,
                            style = MaterialTheme.typography.labelLarge,
                            color = colorScheme.onSurfaceVariant,
                            fontWeight = FontWeight.Bold,
                        )
                    }

                    // End alignment right-aligns both the elapsed pill and the urgency bar under
                    // it against the card's edge.
                    Column(
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                        horizontalAlignment = Alignment.End,
                    ) {
                        Surface(
                            shape = RoundedCornerShape(999.dp),
                            color = accent.copy(alpha = 0.12f),
                            border = BorderStroke(1.dp, accent.copy(alpha = 0.38f)),
                        ) {
                            Text(
                                text = ticket.elapsedLabel,
                                modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
                                color = accent,
                                style = MaterialTheme.typography.labelLarge,
                                fontWeight = FontWeight.Bold,
                            )
                        }

                        // This receives the same urgency that chose accent and border above.
                        UrgencyBar(urgency = ticket.urgency)
                    }
                }

                // An empty itemLines still leaves this zero-height column in place, so the
                // parent's 12dp spacing still applies on both sides of it.
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    ticket.itemLines.forEach { line ->
                        Text(
                            text = line,
                            style = MaterialTheme.typography.titleLarge,
                            color = colorScheme.onSurface,
                            fontWeight = FontWeight.Bold,
                            letterSpacing = (-0.2).sp,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }

                // The notes column is only emitted when there are notes, so a ticket without any
                // gets no extra 12dp gap before the divider.
                if (ticket.noteLines.isNotEmpty()) {
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        ticket.noteLines.forEach { note ->
                            Text(
                                text = note,
                                style = MaterialTheme.typography.bodyMedium,
                                color = colorScheme.onSurfaceVariant,
                                maxLines = 2,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                }

                HorizontalDivider(
                    thickness = 1.dp,
                    color = colorScheme.outlineVariant.copy(alpha = 0.7f),
                )

                // Both branches share the 52dp minimum height, 16dp shape and 2dp accent border,
                // so switching showCheckIcon changes the fill and label but not the card's size.
                if (ticket.showCheckIcon) {
                    Button(
                        onClick = { },
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 52.dp),
                        shape = RoundedCornerShape(16.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = accent.copy(alpha = 0.18f),
                            contentColor = accent,
                        ),
                        border = BorderStroke(2.dp, accent.copy(alpha = 0.45f)),
                    ) {
                        Text(
                            text = "✓ ${ticket.actionLabel}",
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.Black,
                            letterSpacing = (-0.1).sp,
                        )
                    }
                } else {
                    OutlinedButton(
                        onClick = { },
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 52.dp),
                        shape = RoundedCornerShape(16.dp),
                        border = BorderStroke(2.dp, accent.copy(alpha = 0.45f)),
                    ) {
                        // Colour is set on the Text here because the OutlinedButton is given no
                        // colours, so its content colour would otherwise come from
                        // ButtonDefaults.outlinedButtonColors rather than from the urgency accent.
                        Text(
                            text = ticket.actionLabel,
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.Black,
                            letterSpacing = (-0.1).sp,
                            textAlign = TextAlign.Center,
                            color = accent,
                        )
                    }
                }
            }
        }
    }
}
