/*
 * Draws a fully rounded, outlined button of fixed 40dp height holding an optional small icon and a
 * single-line label, and calls onClick when tapped while enabled. A disabled pill fades its icon
 * and label to 40% opacity, while the card fill and border stay unchanged.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.ui.theme.OraSemanticColors

/** Outlined pill for one receipt action (print, share, save PDF, send); the icon is optional. */
@Composable
internal fun ReceiptActionPill(
    label: String,
    icon: ImageVector?,
    enabled: Boolean,
    colors: OraSemanticColors,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val alpha = if (enabled) 1f else 0.4f
    // A 999dp corner radius is more than half of the 40dp height, so both ends are always full
    // semicircles.
    Surface(
        onClick = onClick,
        enabled = enabled,
        shape = RoundedCornerShape(999.dp),
        color = colors.card,
        border = BorderStroke(1.dp, colors.cardBorder),
        modifier = modifier.height(40.dp),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Without an icon the row holds only the label, and spacedBy adds no 6dp gap, since it
            // spaces only between children.
            if (icon != null) {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = colors.text.copy(alpha = alpha),
                )
            }
            // maxLines 1 keeps the label on one line; no overflow is set, so text that does not
            // fit is clipped.
            Text(
                text = label,
                color = colors.text.copy(alpha = alpha),
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
            )
        }
    }
}
