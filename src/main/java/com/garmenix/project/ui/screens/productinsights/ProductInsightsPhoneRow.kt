/*
 * Draws one insight list entry as a tappable column: a title line with the name, optional
 * supporting text and a trailing value, then a thin share bar, then a right-aligned caption. Text,
 * value color, bar color and fill fraction all come from the given InsightListRowUi, while neutral
 * colors come from the theme's semantic palette. The whole column calls onClick and is exposed to
 * accessibility as a button.
 */
package com.garmenix.project.ui.screens.productinsights

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.ui.screens.productinsights.utils.InsightListRowUi
import com.garmenix.project.ui.theme.oraSemanticColors
import com.garmenix.project.ui.theme.oraMonoFontFamily

import kotlin.ranges.coerceIn

/** Compact clickable insight row: name, optional supporting text, value, share bar and caption. */
@Composable
fun ProductInsightsPhoneRow(
    row: InsightListRowUi,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Read once and shared by the name, the muted supporting text and caption, and the bar's
    // background track.
    val semantic = oraSemanticColors()
    // Clickable comes before padding, so the ripple and touch target cover the padded area and not
    // only the content.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Title row (truncated name · supporting) + trailing value
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Only this inner row is weighted, so the value text is measured first at full width
            // and the name side gets whatever space is left.
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weight lets the supporting text keep its natural width, so the name is the
                // part that ellipsizes when space runs short.
                Text(
                    text = row.name,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium,
                    color = semantic.text,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                // A null supporting value adds nothing, and the name then takes the whole inner
                // row.
                row.supporting?.let { s ->
                    Text(
                        text = "· $s",
                        fontSize = 12.sp,
                        color = semantic.muted,
                        maxLines = 1,
                    )
                }
            }
            // Monospace digits keep values aligned from row to row, and the color is set per row.
            Text(
                text = row.value,
                fontSize = 14.sp,
                fontFamily = oraMonoFontFamily(),
                color = row.valueColor,
                maxLines = 1,
            )
        }
        // Share bar
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(6.dp)
                .background(semantic.divider, RoundedCornerShape(3.dp)),
        ) {
            // Clamping the fraction keeps the fill visible and in bounds: 0 or a negative value
            // draws a 2% sliver, and 1.4 is capped at full width.
            Box(
                modifier = Modifier
                    .fillMaxWidth(row.fraction.coerceIn(0.02f, 1f))
                    .fillMaxHeight()
                    .background(row.barColor, RoundedCornerShape(3.dp)),
            )
        }
        // Caption
        Text(
            text = row.caption,
            fontSize = 12.sp,
            color = semantic.muted,
            textAlign = TextAlign.End,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
