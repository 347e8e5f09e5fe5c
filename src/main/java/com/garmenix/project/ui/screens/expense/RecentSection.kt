/*
 * Renders a "Recent" expenses block: a header with a label and a "View all" tap target, an
 * empty-state message, at most `limit` expense cards, and a dashed expand button. RecentSection
 * builds the layout and hands each row to ExpenseRow with a click lambda that reports that row's
 * id through onOpen. The caller owns `limit` and decides what onShowMore changes; this code only
 * reads `limit` to choose how many rows to show and whether to offer the button.
 */
package com.garmenix.project.ui.screens.expense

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
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.ui.screens.composables.accounts.dashboard.DashedButton
import com.garmenix.project.ui.screens.expense.models.ExpenseRowUi
import com.garmenix.project.ui.theme.OraSemanticColors
import com.garmenix.project.ui.theme.oraMonoFontFamily
import com.garmenix.project.ui.theme.oraSemanticColors

@Composable
fun RecentSection(
    rows: List<ExpenseRowUi>,
    limit: Int,
    onShowMore: () -> Unit,
    onOpen: (String) -> Unit,
    onViewAll: () -> Unit,
    colors: OraSemanticColors = oraSemanticColors(),
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // The weight takes all spare width in the header, pushing "View all" to the right
            // edge.
            Box(modifier = Modifier.weight(1f)) {
                CapsLabel("Recent", colors)
            }
            // The 44dp minimum height gives the small 13sp link a larger tap area without
            // enlarging its text.
            Surface(
                onClick = onViewAll,
                color = Color.Transparent,
                modifier = Modifier.heightIn(min = 44.dp),
            ) {
                Box(modifier = Modifier.padding(horizontal = 4.dp), contentAlignment = Alignment.Center) {
                    Text("View all", fontSize = 13.sp, fontWeight = FontWeight.SemiBold, color = colors.accent)
                }
            }
        }

        // The empty message and the row list never overlap, because take on an empty list emits no
        // rows.
        if (rows.isEmpty()) {
            Text(
                text = "No expenses in this period yet.",
                modifier = Modifier.padding(horizontal = 2.dp, vertical = 8.dp),
                color = colors.muted,
                fontSize = 13.sp,
            )
        }

        // If limit is larger than the list, every row is shown; a negative limit makes take throw.
        // remember is keyed on both row and onOpen, so each row keeps the same click lambda across
        // recompositions until either key changes.
        rows.take(limit).forEach { row ->
            val openRow = remember(row, onOpen) { { onOpen(row.id) } }
            ExpenseRow(row = row, onClick = openRow, colors = colors)
        }

        // Offer expanding only while the list is still collapsed below five rows
        if (rows.size > limit && limit < 5) {
            // The label counts up to five rows. For example, 8 rows with limit 3 reads "Show 5
            // recent", and 4 rows with limit 2 reads "Show 4 recent". What the tap actually
            // changes is left to onShowMore.
            DashedButton(
                text = "Show ${minOf(rows.size, 5)} recent",
                onClick = onShowMore,
            )
        }
    }
}

/**
 * Draws one expense as a full-width bordered card: an initial badge, a name and meta column, and
 * the amount. The whole card is one click target.
 */
@Composable
internal fun ExpenseRow(row: ExpenseRowUi, onClick: () -> Unit, colors: OraSemanticColors) {
    Surface(
        onClick = onClick,
        color = colors.card,
        shape = RoundedCornerShape(16.dp),
        border = BorderStroke(1.dp, colors.cardBorder),
        modifier = Modifier.fillMaxWidth(),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The badge is sized by its padding around the initial rather than by a fixed size.
            Box(
                modifier = Modifier
                    .background(colors.accentContainer, RoundedCornerShape(12.dp))
                    .padding(horizontal = 11.dp, vertical = 9.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Text(
                    text = row.initial,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    color = colors.accent,
                )
            }
            // Weight 1 gives the text column all width left after the badge and amount, so long
            // names are clipped instead of pushing the amount off the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                Text(
                    row.name,
                    fontSize = 14.sp,
                    lineHeight = 18.sp,
                    fontWeight = FontWeight.Medium,
                    color = colors.text,
                    maxLines = 1,
                )
                Text(
                    row.meta,
                    fontSize = 12.sp,
                    lineHeight = 16.sp,
                    color = colors.muted,
                    maxLines = 2,
                )
            }
            // The amount is prefixed with the Unicode minus sign rather than a hyphen. The
            // monospace font gives every digit the same width.
            Text(
                "−${formatCurrency(row.amount)}",
                fontSize = 14.sp,
                fontFamily = oraMonoFontFamily(),
                color = colors.spend,
            )
        }
    }
}
