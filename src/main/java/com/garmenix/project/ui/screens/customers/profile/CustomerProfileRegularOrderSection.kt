/*
 * Draws a customer's regular-order card, showing either an empty state that invites setup or a
 * filled state that summarizes the saved items, the next due date and the available actions. The
 * single composable only reads the optional RegularOrderDomain and does not modify it. Both the
 * setup link and the Edit button call onEdit, while the start button passes the order back through
 * onStart. The null check on regularOrder decides the border color, the frequency label and which
 * branch renders.
 */
package com.garmenix.project.ui.screens.customers.profile

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.domain.models.supabase.RegularOrderDomain
import com.garmenix.project.domain.models.supabase.RegularOrderDueAction
import com.garmenix.project.domain.models.supabase.RegularOrderFrequency
import com.garmenix.project.domain.utils.ProductUnits
import com.garmenix.project.domain.utils.formatQuantity
import com.garmenix.project.ui.screens.customers.utils.shortDate
import com.garmenix.project.ui.theme.oraSemanticColors

@Composable
fun CustomerProfileRegularOrderSection(
    customerName: String,
    regularOrder: RegularOrderDomain?,
    onStart: (RegularOrderDomain) -> Unit,
    onEdit: () -> Unit,
) {
    val colors = oraSemanticColors()
    // Keeps the text before the first space, so "Ana Lopez" becomes "Ana"; a name with no space is
    // used whole.
    val firstName = customerName.substringBefore(' ')
    Surface(
        shape = RoundedCornerShape(16.dp),
        color = colors.card,
        border = BorderStroke(1.dp, if (regularOrder != null) colors.accent else colors.cardBorder),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "Regular order",
                    modifier = Modifier.weight(1f),
                    color = colors.text,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                if (regularOrder != null) {
                    Text(
                        text = regularOrder.frequency.label,
                        color = colors.accent,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }

            // With no saved order there is nothing to summarize or start, so only the prompt and
            // the setup link are shown.
            if (regularOrder == null) {
                Text(
                    text = "Save what $firstName usually buys, so their next order is one tap.",
                    color = colors.muted,
                    fontSize = 13.sp,
                    lineHeight = 18.sp,
                )
                TextButton(onClick = onEdit) {
                    Text(
                        text = "Set up regular order",
                        color = colors.accent,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            } else {
                // Each item becomes "quantity × name", and the items are joined with " · ". The
                // quantity uses ProductUnits.quantityWithUnit when the item has a soldUnit and
                // that call returns non-null; otherwise it falls back to formatQuantity(count).
                // For example, two items give "Q1 × Bread · Q2 × Milk". An empty item list
                // produces empty text.
                val summary = regularOrder.items.joinToString(" · ") { item ->
                    val quantity = item.soldUnit?.let { unit ->
                        ProductUnits.quantityWithUnit(item.count, unit) ?: formatQuantity(item.count)
                    } ?: formatQuantity(item.count)
                    "$quantity × ${item.name}"
                }
                Text(
                    text = summary,
                    color = colors.text,
                    fontSize = 13.sp,
                    lineHeight = 19.sp,
                )
                // The due line appears only when a next due time exists and the frequency is not
                // NONE. A CREATE due action gets the auto-start wording, and every other action
                // gets the reminder wording.
                regularOrder.nextDueAt?.let { nextDueAt ->
                    if (regularOrder.frequency != RegularOrderFrequency.NONE) {
                        val action = if (regularOrder.dueAction == RegularOrderDueAction.CREATE) {
                            "Ora starts it for you"
                        } else {
                            "You get a reminder"
                        }
                        Text(
                            text = "Next due ${shortDate(nextDueAt)} · $action",
                            color = colors.muted,
                            fontSize = 12.sp,
                        )
                    }
                }
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Button(
                        onClick = { onStart(regularOrder) },
                        modifier = Modifier
                            .weight(1f)
                            .height(48.dp),
                        shape = RoundedCornerShape(14.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = colors.accent,
                            contentColor = colors.onAccent,
                        ),
                    ) {
                        Text(
                            text = "Start regular order",
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                    // Edit opens the same onEdit path as the empty-state setup link. The caller
                    // tells creating and editing apart only by whether an order exists.
                    TextButton(onClick = onEdit, modifier = Modifier.height(48.dp)) {
                        Text(
                            text = "Edit",
                            color = colors.accent,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }
            }
        }
    }
}
