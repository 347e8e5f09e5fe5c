/*
 * Renders a list of attention items under a "Needs attention" heading, in two densities.
 * AttentionSection draws each item as its own bordered card with a colored glyph tile.
 * CompactAttentionCard lists the same items as plain rows inside one DesktopCard. Both show a View
 * button only when an item carries an expenseId, and pass that id to onOpen when the button is
 * tapped. CapsLabel gives both lists their uppercase heading, and every color comes from the
 * OraSemanticColors palette passed in.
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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import com.garmenix.project.ui.screens.composables.common.DesktopCard
import com.garmenix.project.ui.screens.expense.models.AttentionKind
import com.garmenix.project.ui.screens.expense.models.AttentionUi
import com.garmenix.project.ui.theme.OraSemanticColors
import com.garmenix.project.ui.theme.oraSemanticColors

@Composable
fun AttentionSection(
    items: List<AttentionUi>,
    onOpen: (String) -> Unit,
    colors: OraSemanticColors = oraSemanticColors(),
) {
    // The 8dp spacing applies between the heading and the first card as well as between cards.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        CapsLabel("Needs attention", colors)
        items.forEach { item ->
            val (bg, fg, glyph) = when (item.kind) {
                AttentionKind.APPROVAL -> Triple(colors.warningContainer, colors.warningText, "?")
                AttentionKind.OVERDUE -> Triple(colors.negativeContainer, colors.negative, "↻")
                // DUE uses the same glyph as OVERDUE and differs only in its spend colors instead
                // of negative ones.
                AttentionKind.DUE -> Triple(colors.spendContainer, colors.spend, "↻")
                AttentionKind.TREND_UP -> Triple(colors.accentContainer, colors.accent, "▲")
                // TREND_UP and TREND_DOWN share accent colors and differ only in the arrow
                // direction.
                AttentionKind.TREND_DOWN -> Triple(colors.accentContainer, colors.accent, "▼")
            }

            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                color = colors.card,
                border = BorderStroke(1.dp, colors.cardBorder),
            ) {
                Row(
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(
                        modifier = Modifier
                            .size(36.dp)
                            .background(bg, RoundedCornerShape(12.dp)),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(glyph, color = fg, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    }
                    // weight(1f) gives the text column all the width the tile and button leave,
                    // which pushes the View button to the card's right edge.
                    Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        Text(item.title, color = colors.text, fontSize = 14.sp, fontWeight = FontWeight.Medium, lineHeight = 18.sp)
                        Text(
                            item.subtitle,
                            color = if (item.kind == AttentionKind.OVERDUE) colors.negative else colors.muted,
                            fontSize = 12.sp,
                            lineHeight = 16.sp,
                        )
                    }
                    // Items with a null expenseId get no button and cannot be opened, and the
                    // weighted text column then fills that space.
                    item.expenseId?.let { id ->
                        Surface(
                            onClick = { onOpen(id) },
                            modifier = Modifier.heightIn(min = 40.dp),
                            shape = RoundedCornerShape(12.dp),
                            color = colors.accentContainer,
                            border = BorderStroke(1.dp, colors.chip),
                        ) {
                            Box(
                                modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                                contentAlignment = Alignment.Center,
                            ) {
                                Text("View", color = colors.accent, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun CompactAttentionCard(
    items: List<AttentionUi>,
    onOpen: (String) -> Unit,
    colors: OraSemanticColors,
) {
    // There are no glyph tiles here, and colors has no default, so the caller must supply the
    // palette.
    DesktopCard(modifier = Modifier.fillMaxWidth()) {
        CapsLabel("Needs attention", colors)
        items.forEach { item ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 44.dp)
                    .padding(top = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Arrangement.Top keeps the title and subtitle stacked with no gap between them.
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                    Text(item.title, color = colors.text, fontSize = 13.sp, lineHeight = 17.sp)
                    Text(
                        item.subtitle,
                        color = if (item.kind == AttentionKind.OVERDUE) colors.negative else colors.muted,
                        fontSize = 12.sp,
                        lineHeight = 16.sp,
                    )
                }
                item.expenseId?.let { id ->
                    Surface(
                        onClick = { onOpen(id) },
                        modifier = Modifier.height(36.dp),
                        shape = RoundedCornerShape(10.dp),
                        color = colors.accentContainer,
                        border = BorderStroke(1.dp, colors.chip),
                    ) {
                        Box(modifier = Modifier.padding(horizontal = 10.dp), contentAlignment = Alignment.Center) {
                            Text("View", color = colors.accent, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun CapsLabel(text: String, colors: OraSemanticColors = oraSemanticColors()) {
    // The label is uppercased at draw time, so "Needs attention" shows as "NEEDS ATTENTION". At
    // 12sp, 0.06em of letter spacing adds about 0.72sp between letters.
    Text(
        text = text.uppercase(),
        color = colors.muted,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
        letterSpacing = 0.06.em,
        modifier = Modifier.padding(start = 2.dp),
    )
}
