/*
 * Shows a small underlined label that runs the caller's callback when tapped, to switch the
 * product quick look off.
 */
package com.garmenix.project.ui.screens.composables.catalog.components.quicklook

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp

@Composable
fun ProductQuickLookTurnOff(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Clipping before clickable keeps the press ripple inside the rounded corners, and padding
    // after clickable makes the padded area part of the touch target; the text uses the on-primary
    // colour at 75% opacity.
    Text(
        text = "Turn off quick look",
        modifier = modifier.clip(RoundedCornerShape(8.dp)).clickable(
            onClickLabel = "Turn off product quick look",
            onClick = onClick
        ).padding(horizontal = 6.dp, vertical = 4.dp),
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onPrimary.copy(alpha = 0.75f),
        fontWeight = FontWeight.Medium,
        textDecoration = TextDecoration.Underline
    )
}
