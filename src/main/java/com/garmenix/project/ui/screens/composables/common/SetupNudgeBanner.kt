/*
 * Draws a tappable full-width hint card with an icon, a title, a subtitle and a close button. Taps
 * anywhere on the surface go to onAction, while the close button goes to onDismiss. Whether the
 * banner stays shown is decided by the caller, since nothing here hides it.
 */
package com.garmenix.project.ui.screens.composables.common

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.ui.theme.oraSemanticColors

/** A setup hint card: tapping it opens the setup ([onAction]), the close button hides it. */
@Composable
fun SetupNudgeBanner(
    icon: ImageVector,
    title: String,
    subtitle: String,
    onAction: () -> Unit,
    onDismiss: () -> Unit,
) {
    val colors = oraSemanticColors()
    // The clickable Surface overload makes the whole card, padding included, a single click target
    // with the surface's ripple.
    Surface(
        onClick = onAction,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = colors.accentContainer,
        border = BorderStroke(1.dp, colors.cardBorder),
    ) {
        // There is no end padding, so the dismiss button sits right at the card's end edge.
        Row(modifier = Modifier.padding(start = 14.dp, top = 12.dp, bottom = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The icon is decorative with a null description; the title and subtitle carry the
            // meaning for screen readers.
            Icon(icon, contentDescription = null, tint = colors.accent, modifier = Modifier.size(24.dp))
            Column(modifier = Modifier.weight(1f).padding(start = 12.dp)) {
                Text(title, color = colors.text, fontWeight = FontWeight.SemiBold, fontSize = 14.sp)
                Text(subtitle, color = colors.muted, fontSize = 12.sp)
            }
            // The inner IconButton consumes its own click, so tapping close calls only onDismiss
            // and never onAction.
            IconButton(onClick = onDismiss) {
                Icon(Icons.Filled.Close, contentDescription = "Dismiss", tint = colors.muted)
            }
        }
    }
}
