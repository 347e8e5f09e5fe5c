/*
 * Renders one payment-method choice as a tappable rounded pill whose fill and border switch to the
 * accent color when selected, and whose icon and label fade when disabled or dimmed. The caller
 * owns selection: the pill only reports taps through onClick, and Surface ignores taps while
 * enabled is false.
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
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.ui.theme.OraSemanticColors

/**
 * Pill-shaped toggle for one payment method. Solid fill when selected, ghost
 * card when not. Disabled state is communicated by:
 *  - dimming the icon + label (when `dimmed` or not `enabled`)
 *  - disabling the click handler (`enabled`)
 */
@Composable
internal fun PaymentMethodPill(
    label: String,
    icon: ImageVector,
    selected: Boolean,
    enabled: Boolean,
    dimmed: Boolean,
    colors: OraSemanticColors,
    onClick: () -> Unit,
) {
    // Only selection changes the fill; disabled or dimmed pills keep their normal background.
    val bg = when {
        selected -> colors.accent
        else -> colors.card
    }

    // A 999.dp radius exceeds half the 40.dp height, so the ends render fully round.
    Surface(
        onClick = onClick,
        enabled = enabled,
        shape = RoundedCornerShape(999.dp),
        color = bg,
        border = BorderStroke(1.dp, if (selected) colors.accent else colors.cardBorder),
        modifier = Modifier
            .height(40.dp)
            .semantics {
                // Screen readers hear this text, for example "Card, selected"; the icon adds
                // nothing because its description is null.
                contentDescription = "$label" + if (selected) ", selected" else ""
            },
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            val tint = if (selected) colors.onAccent else colors.text
            // Dimmed and disabled look identical (40% opacity), but only enabled = false blocks
            // clicks, so a dimmed pill stays tappable.
            val alpha = if (enabled && !dimmed) 1f else 0.4f
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = tint.copy(alpha = alpha),
            )
            Text(
                text = label,
                color = tint.copy(alpha = alpha),
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                softWrap = false,
                maxLines = 1,
            )
        }
    }
}
