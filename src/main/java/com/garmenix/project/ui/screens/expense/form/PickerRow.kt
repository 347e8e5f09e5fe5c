/*
 * Draws an outlined, full-width form field that shows a small muted label above the current value,
 * with a drop-down arrow at the end. It only reports the tap through [onClick], so opening a
 * picker and passing back a new value are the caller's job.
 */
package com.garmenix.project.ui.screens.expense.form

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.ui.theme.OraSemanticColors

/** A form row showing a [label] and the chosen [value]; a tap asks the caller to pick another. */
@Composable
fun PickerRow(label: String, value: String, onClick: () -> Unit, colors: OraSemanticColors) {
    // The Surface carries the click, so the whole field is the tap target.
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = colors.card,
        border = BorderStroke(1.dp, colors.cardBorder),
    ) {
        // The end padding is smaller than the start padding, so the arrow sits closer to the edge
        // than the text.
        Row(
            modifier = Modifier.padding(start = 14.dp, end = 8.dp, top = 10.dp, bottom = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // weight(1f) gives the label column the width left beside the arrow.
            Column(modifier = Modifier.weight(1f)) {
                Text(label, color = colors.muted, fontSize = 12.sp)
                // A long value stays on one line and ends in an ellipsis, which keeps every row
                // the same height.
                Text(value, color = colors.text, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            // The arrow has no content description and is decorative only.
            Icon(Icons.Default.ArrowDropDown, contentDescription = null, tint = colors.muted)
        }
    }
}
