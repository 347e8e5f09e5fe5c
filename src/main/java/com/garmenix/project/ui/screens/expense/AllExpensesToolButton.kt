/*
 * Draws a compact outlined button for the all-expenses list: a one-line label followed by a
 * drop-down arrow. The whole surface is the tap target. The caller's modifier goes on the outer
 * Surface, so the caller sets the width.
 */
package com.garmenix.project.ui.screens.expense

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Row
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
import com.garmenix.project.ui.theme.oraSemanticColors

/** An outlined tool button of the all-expenses list (filters, sort) with a drop-down mark. */
@Composable
fun AllExpensesToolButton(label: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // Card and border colors come from the theme, so the button matches the other outlined cards.
    val c = oraSemanticColors()
    Surface(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(12.dp),
        color = c.card,
        border = BorderStroke(1.dp, c.cardBorder),
    ) {
        // The end padding is smaller than the start padding, so the arrow sits closer to the edge
        // than the label does.
        Row(
            modifier = Modifier.padding(start = 12.dp, end = 6.dp, top = 8.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // One line with an ellipsis keeps a long label from wrapping, and weight(1f) keeps the
            // arrow in view when the width is narrow.
            Text(label, color = c.text, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
            Icon(Icons.Default.ArrowDropDown, contentDescription = null, tint = c.muted)
        }
    }
}
