/*
 * Draws a full-width rounded tile that runs [onClick] on any tap, with a swap icon, the caller's
 * text and an open-in-new mark at the far end. All colors come from the passed
 * [OraSemanticColors], so the tile follows whatever palette the caller hands in.
 */
package com.garmenix.project.ui.screens.composables.order.returns

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.ui.theme.OraSemanticColors

/** A tappable row that links a return to its exchange order (or back to the source sale). */
@Composable
fun ExchangeLinkRow(text: String, colors: OraSemanticColors, onClick: () -> Unit) {
    // Giving the Surface the click makes the whole tile the tap target, not just the trailing
    // icon.
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = colors.tile,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The leading icon has no content description, so screen readers skip it and read the
            // text beside it.
            Icon(Icons.Filled.SwapHoriz, contentDescription = null, tint = colors.accent, modifier = Modifier.size(18.dp))
            // weight(1f) gives the text all the width left after the two fixed-size icons, which
            // pushes the open mark to the end edge.
            Text(text = text, color = colors.text, fontSize = 13.sp, modifier = Modifier.weight(1f))
            // Only this icon is described for accessibility; it is tinted muted as a hint, while
            // the tap itself is handled by the Surface.
            Icon(Icons.AutoMirrored.Filled.OpenInNew, contentDescription = "Open order", tint = colors.muted, modifier = Modifier.size(16.dp))
        }
    }
}
