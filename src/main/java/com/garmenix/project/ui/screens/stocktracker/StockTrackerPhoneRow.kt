/*
 * Renders one stock change as a full-width tappable row for phone layouts, with a type icon, a
 * middle text column and a right-aligned numbers column. Colors are read once from the theme and
 * passed into the change helpers, so the delta and the muted lines share one palette. The whole
 * row is a single button that calls onClick, and it keeps no state of its own: every recomposition
 * rebuilds the labels from the change.
 */
package com.garmenix.project.ui.screens.stocktracker

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.ui.screens.stocktracker.models.StockChange
import com.garmenix.project.ui.screens.stocktracker.models.StockChangeKind
import com.garmenix.project.ui.screens.stocktracker.utils.changeColor
import com.garmenix.project.ui.screens.stocktracker.utils.changeText
import com.garmenix.project.ui.screens.stocktracker.utils.isStruck
import com.garmenix.project.ui.screens.stocktracker.utils.localAt
import com.garmenix.project.ui.screens.stocktracker.utils.normalizedReason
import com.garmenix.project.ui.screens.stocktracker.utils.stockText
import com.garmenix.project.ui.screens.stocktracker.utils.timeText
import com.garmenix.project.ui.theme.oraMonoFontFamily
import com.garmenix.project.ui.theme.oraSemanticColors

import kotlinx.datetime.TimeZone

@Composable
internal fun StockTrackerPhoneRow(
    change: StockChange,
    byName: String,
    onClick: () -> Unit,
) {
    val colors = oraSemanticColors()
    // Corrections show their normalized reason in place of the kind's fixed label, so different
    // corrections can be told apart in the meta line.
    val typeLabel = if (change.kind == StockChangeKind.CORRECTION) {
        normalizedReason(change.reason)
    } else {
        change.kind.label
    }
    // The time is converted to the device's current zone; when localAt yields null the time
    // becomes an empty string and the meta line ends with a bare separator.
    val at = change.localAt(TimeZone.currentSystemDefault())?.timeText().orEmpty()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Type icon chip.
        StockTrackerTypeIcon(change.kind)
        // weight(1f) gives this column whatever width the icon and the right column leave, so long
        // product names get ellipsized instead of pushing the numbers off screen.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Text(
                text = change.productName,
                color = colors.text,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // Type, author and time are joined with middle dots and clipped to one line.
            Text(
                text = "$typeLabel · $byName · $at",
                color = colors.muted,
                fontSize = 12.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // Status pill under the meta line, shown only when the change has a status.
            change.status?.let { StockTrackerStatusPill(it) }
        }
        Column(
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.End,
        ) {
            // The monospace family keeps digits aligned from row to row, and the delta is struck
            // through whenever isStruck reports true.
            Text(
                text = change.changeText(),
                color = change.changeColor(colors),
                fontSize = 15.sp,
                fontFamily = oraMonoFontFamily(),
                textDecoration = if (change.isStruck()) TextDecoration.LineThrough else null,
            )
            // The stock figure sits under the delta, smaller and muted.
            Text(
                text = change.stockText(),
                color = colors.muted,
                fontSize = 11.sp,
                fontFamily = oraMonoFontFamily(),
            )
        }
    }
}
