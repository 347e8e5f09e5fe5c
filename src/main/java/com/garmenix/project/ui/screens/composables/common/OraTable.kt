/*
 * Builds a striped, optionally sortable table from Compose pieces: a header of column labels, body
 * rows that host caller-supplied cells, and a footer or empty-state message. Header and rows share
 * the same horizontal padding and cell gap. Cells given the same weight as their column therefore
 * line up under the labels. The header sorts nothing itself: it reports the tapped column index
 * through onSort and draws arrows from the sortIndex and ascending values the caller passes back
 * in.
 */
package com.garmenix.project.ui.screens.composables.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Spacing between adjacent cells, used by both header and rows in spacedBy, so changing it shifts
 * every column together.
 */
val OraTableCellGap = 16.dp

/**
 * Applied to both the header row and body rows; keeping one value for both keeps column edges
 * aligned.
 */
private val OraTableHorizontalPadding = 16.dp

/**
 * With sortIndex null no column looks sorted. With sortIndex 1 and ascending true, column 1 shows
 * a full-colour up arrow and other sortable columns show dimmed down arrows.
 */
@Composable
fun OraTableHeader(
    columns: List<OraTableColumn>,
    sortIndex: Int? = null,
    ascending: Boolean = false,
    onSort: (Int) -> Unit = {},
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = MaterialTheme.colorScheme.surfaceVariant,
        tonalElevation = 2.dp,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = OraTableHorizontalPadding, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(OraTableCellGap),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            columns.forEachIndexed { index, column ->
                val isSorted = sortIndex == index
                // Only sortable columns get a click handler; the lambda is remembered per onSort
                // and index so the same callback instance survives recomposition until either
                // changes.
                val sortModifier =
                    if (column.sortable)
                        Modifier.clickable(
                            onClickLabel = "Sort by ${column.label}",
                            role = Role.Button,
                            onClick = remember(onSort, index) { { onSort(index) } },
                        )
                    else Modifier
                // Weights split the width left after padding and gaps, so weights 2 and 1 give two
                // thirds and one third. The clickable comes after the end padding, so that padding
                // is not part of the tap area.
                Row(
                    modifier =
                        Modifier.weight(column.weight)
                            .padding(end = column.endPadding)
                            .then(sortModifier),
                    horizontalArrangement =
                        if (column.alignEnd) Arrangement.spacedBy(2.dp, Alignment.End)
                        else Arrangement.spacedBy(2.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // One clipped line keeps the header height fixed; long labels are cut rather
                    // than wrapped.
                    Text(
                        text = column.label,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontWeight = FontWeight.W700,
                        overflow = TextOverflow.Clip,
                        maxLines = 1,
                        style = MaterialTheme.typography.labelLarge,
                    )
                    if (column.sortable) {
                        // An up arrow appears only for the sorted column when ascending.
                        // Descending and unsorted both show a down arrow and differ only by tint,
                        // full versus 35% alpha. The click label already names the action, so the
                        // icon has no description.
                        Icon(
                            imageVector =
                                if (isSorted && ascending) Icons.Default.KeyboardArrowUp
                                else Icons.Default.KeyboardArrowDown,
                            contentDescription = null,
                            modifier = Modifier.size(14.dp),
                            tint =
                                if (isSorted) MaterialTheme.colorScheme.onSurface
                                else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.35f),
                        )
                    }
                }
            }
        }
    }
}

/**
 * Index is used only for the stripe colour; content runs in RowScope so OraTableCell weights
 * divide the row.
 */
@Composable
fun OraTableRow(
    index: Int,
    isLast: Boolean,
    onClick: (() -> Unit)? = null,
    selected: Boolean = false,
    content: @Composable RowScope.() -> Unit,
) {
    Column {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            color =
                when {
                    // Selection overrides striping; otherwise index 4 gets the plain surface and
                    // index 3 gets surfaceVariant at 30% alpha.
                    selected -> MaterialTheme.colorScheme.primary.copy(alpha = 0.08f)
                    index % 2 == 0 -> MaterialTheme.colorScheme.surface
                    else -> MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f)
                },
        ) {
            // The clickable is applied before padding and min height, so the whole padded row of
            // at least 48dp responds to taps.
            Row(
                modifier =
                    Modifier.then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
                        .heightIn(min = 48.dp)
                        .padding(horizontal = OraTableHorizontalPadding, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(OraTableCellGap),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                content()
            }
        }
        // The caller must pass isLast for the final row or a divider will trail it.
        if (!isLast) {
            HorizontalDivider(
                thickness = 0.5.dp,
                color = MaterialTheme.colorScheme.outlineVariant,
            )
        }
    }
}

/**
 * Pass the same weight as the matching OraTableColumn so the cell sits under its header label.
 */
@Composable
fun RowScope.OraTableCell(
    text: String,
    weight: Float,
    alignEnd: Boolean = false,
    color: Color = Color.Unspecified,
    fontWeight: FontWeight? = null,
    supporting: String? = null,
) {
    Column(
        modifier = Modifier.weight(weight),
        horizontalAlignment = if (alignEnd) Alignment.End else Alignment.Start,
    ) {
        // Color.Unspecified stands for the theme's onSurface colour; text wraps to two lines, then
        // ends in an ellipsis.
        Text(
            text = text,
            color = if (color == Color.Unspecified) MaterialTheme.colorScheme.onSurface else color,
            fontWeight = fontWeight,
            textAlign = if (alignEnd) TextAlign.End else TextAlign.Start,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = MaterialTheme.typography.bodyMedium,
        )
        // Without supporting text the cell is a single line group; with it, a smaller muted second
        // text follows.
        if (supporting != null) {
            Text(
                text = supporting,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = if (alignEnd) TextAlign.End else TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Centered, half-transparent caption with vertical breathing room below the rows.
 */
@Composable
fun OraTableFooter(text: String) {
    Box(modifier = Modifier.fillMaxWidth().padding(vertical = 20.dp), contentAlignment = Alignment.Center) {
        Text(
            text = text,
            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f),
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/**
 * Full-width centered message with 32dp padding on all sides.
 */
@Composable
fun OraTableEmpty(text: String) {
    Text(
        text = text,
        modifier = Modifier.fillMaxWidth().padding(32.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodyLarge,
    )
}
