/*
 * Provides small stateless widgets shared by the accounts dashboard: a warning note, removable
 * filter chips, a dashed-outline button, a tinted change pill and a filters button with a count.
 * All colours come from oraSemanticColors. DashedButton gets its outline from the dashedBorder
 * modifier extension, which draws behind the content rather than through the surface's border.
 * Pill maps each PillTone to a container and content colour pair; NetHeroCard shows it beside the
 * net figure.
 */
package com.garmenix.project.ui.screens.composables.accounts.dashboard

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.WarningAmber
import androidx.compose.material3.Icon
import androidx.compose.material3.InputChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.ui.screens.accounts.DeltaPill
import com.garmenix.project.ui.screens.accounts.PillTone
import com.garmenix.project.ui.theme.oraSemanticColors

/** An amber note that explains why the figures around it are incomplete or filtered. */
@Composable
fun WarningNote(text: String, modifier: Modifier = Modifier) {
    val colors = oraSemanticColors()
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = colors.warningContainer,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The icon has no content description because the text beside it carries the message;
            // it is tinted with the same warning colour as the text.
            Icon(Icons.Filled.WarningAmber, contentDescription = null, tint = colors.warningText, modifier = Modifier.size(18.dp))
            Text(text = text, color = colors.warningText, fontSize = 13.sp)
        }
    }
}

/** The filters in force, each as a chip whose close mark clears it. */
@Composable
fun ActiveFilterChips(chips: List<FilterChipUi>, modifier: Modifier = Modifier) {
    // Horizontal scrolling keeps any number of chips on one line instead of wrapping.
    Row(
        modifier = modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        chips.forEach { chip ->
            InputChip(
                selected = true,
                onClick = chip.onClear,
                label = { Text(chip.label) },
                trailingIcon = { Icon(Icons.Filled.Close, contentDescription = "Clear ${chip.label}", modifier = Modifier.size(16.dp)) },
            )
        }
    }
}

/** A full-width button drawn with a dashed outline, for "show more" style actions. */
@Composable
fun DashedButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val colors = oraSemanticColors()
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(12.dp),
        color = Color.Transparent,
        modifier = modifier.fillMaxWidth().height(44.dp).dashedBorder(colors.cardBorder, 12.dp),
    ) {
        Box(contentAlignment = Alignment.Center) {
            Text(text = text, color = colors.accent, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

/** Draws a 1dp dashed rounded outline of [color] around the content. */
fun Modifier.dashedBorder(color: Color, cornerRadius: Dp): Modifier = drawBehind {
    // Sizes are converted to pixels inside the draw scope, so they follow screen density; the dash
    // pattern is 6dp drawn, then 4dp gap.
    val stroke = 1.dp.toPx()
    drawRoundRect(
        color = color,
        cornerRadius = CornerRadius(cornerRadius.toPx()),
        style = Stroke(width = stroke, pathEffect = PathEffect.dashPathEffect(floatArrayOf(6.dp.toPx(), 4.dp.toPx()))),
    )
}

/** A small tinted pill with a change figure such as "+12% vs last week". */
@Composable
fun Pill(pill: DeltaPill, modifier: Modifier = Modifier) {
    val colors = oraSemanticColors()
    val (bg, fg) = when (pill.tone) {
        PillTone.POSITIVE -> colors.positiveContainer to colors.positive
        PillTone.NEGATIVE -> colors.negativeContainer to colors.negative
        PillTone.WARNING -> colors.warningContainer to colors.warningText
        PillTone.NEUTRAL -> colors.neutralPill to colors.onNeutralPill
    }
    // The 999dp radius is clamped by the shape to half the pill's height, which gives fully round
    // ends at any text length.
    Surface(modifier = modifier, shape = RoundedCornerShape(999.dp), color = bg) {
        Text(
            text = pill.text,
            color = fg,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
        )
    }
}

/** "Filters" button with the number of filters in force. */
@Composable
fun FiltersButton(activeCount: Int, onClick: () -> Unit) {
    OutlinedButton(onClick = onClick) {
        Icon(Icons.Filled.FilterList, contentDescription = null, modifier = Modifier.size(16.dp))
        Text(
            text = if (activeCount > 0) "Filters ($activeCount)" else "Filters",
            modifier = Modifier.padding(start = 6.dp),
        )
    }
}
