/*
 * Draws a full-width warning banner with a headline about pending approvals, a detail line, a
 * Review button and a dismiss icon. It only formats the counts it receives and forwards taps to
 * onReview and onDismiss. It holds no state.
 */
package com.garmenix.project.ui.screens.composables.common

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.ui.theme.oraSemanticColors

/** Tells the owner that [actionCount] staff requests wait for approval, [pendingReturns] of them returns. */
@Composable
fun OwnerActionRequiredAlert(
    actionCount: Int,
    onDismiss: () -> Unit,
    onReview: () -> Unit,
    modifier: Modifier = Modifier,
    pendingReturns: Int = 0,
) {
    val colors = oraSemanticColors()
    // The detail line depends only on pendingReturns. A value of 2 gives "2 of them are returns.",
    // while 0 or a negative value falls back to the generic review hint. The two counts are
    // formatted independently of each other.
    val detail = if (pendingReturns > 0) "$pendingReturns of them are returns." else "Review them to keep stock right."
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = colors.warningContainer,
        border = BorderStroke(1.dp, colors.warningBorder),
    ) {
        // Padding is set only on the start, top and bottom, so the dismiss button sits against the
        // banner's end edge.
        Row(modifier = Modifier.padding(start = 14.dp, top = 8.dp, bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                // The singular wording is used only for exactly 1: a count of 1 reads "1 request
                // needs your approval", while 0 or 3 read "requests need".
                val noun = if (actionCount == 1) "request needs" else "requests need"
                Text("$actionCount $noun your approval", color = colors.onWarning, fontWeight = FontWeight.SemiBold, fontSize = 14.sp)
                Text(detail, color = colors.warningText, fontSize = 12.sp)
            }
            // Review and dismiss are separate callbacks, and neither one hides the banner itself,
            // so the caller decides when it disappears.
            TextButton(onClick = onReview) { Text("Review", color = colors.onWarning) }
            // The dismiss icon uses the warning text colour, so it matches the detail line rather
            // than the headline.
            IconButton(onClick = onDismiss) { Icon(Icons.Filled.Close, contentDescription = "Dismiss", tint = colors.warningText) }
        }
    }
}
