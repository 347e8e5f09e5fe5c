/*
 * Draws a warning-coloured, bordered card with an offline cloud icon, a count message and a "Retry
 * now" text button that calls onRetry. It shows whatever count it is given, including zero, so
 * hiding the notice when nothing is stuck is left to the caller.
 */
package com.garmenix.project.ui.screens.composables.dashboard

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.ui.theme.oraSemanticColors

/** Warns that [stuckCount] changes have not uploaded yet, with a "Retry now" button. */
@Composable
fun DashboardSyncStuckNoticeComponent(
    stuckCount: Int,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = oraSemanticColors()
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = colors.warningContainer,
        border = BorderStroke(1.dp, colors.warningBorder),
    ) {
        // The end padding is 4dp against 12dp at the start, because the text button carries its
        // own inner padding.
        Row(
            modifier = Modifier.padding(start = 12.dp, end = 4.dp, top = 4.dp, bottom = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Icon(Icons.Default.CloudOff, contentDescription = null, tint = colors.warningText)
            // Example: 1 gives "1 change hasn't uploaded yet", while 0 or 5 give the plural
            // "changes haven't". Weight 1 lets a long message wrap while the button keeps its
            // width.
            Text(
                text = "$stuckCount ${if (stuckCount == 1) "change hasn't" else "changes haven't"} uploaded yet",
                color = colors.warningText,
                fontSize = 13.sp,
                modifier = Modifier.weight(1f),
            )
            TextButton(onClick = onRetry) { Text("Retry now") }
        }
    }
}
