/*
 * Draws a rounded minus, count and plus control for one variant's quantity. It keeps no state and
 * only reports taps. The caller must apply each change and pass the new quantity back before the
 * displayed count updates. The minus side is gated by the quantity itself, and the plus side by
 * the caller's canAdd flag.
 */
package com.garmenix.project.ui.screens.composables.catalog.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.outlined.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.domain.utils.formatQuantity
import com.garmenix.project.ui.theme.OraSemanticColors
import com.garmenix.project.ui.theme.oraMonoFontFamily

/**
 * canAdd comes entirely from the caller, and this stepper sets no upper bound of its own.
 */
@Composable
fun VariantQuantityStepper(
    quantity: Double,
    canAdd: Boolean,
    colors: OraSemanticColors,
    onDecrease: () -> Unit,
    onIncrease: () -> Unit,
) {
    Row(
        modifier = Modifier
            .background(
                color = colors.segmentTrack,
                shape = RoundedCornerShape(12.dp)
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Disabled when the quantity is zero or below, so 0 cannot be decreased further. A
        // fractional 0.5 still leaves it enabled.
        IconButton(
            onClick = onDecrease,
            modifier = Modifier.size(44.dp),
            enabled = quantity > 0
        ) {
            // The tint mirrors the enabled check, so a disabled button also looks muted.
            Icon(
                imageVector = Icons.Outlined.Remove,
                contentDescription = "Decrease quantity",
                modifier = Modifier.size(18.dp),
                tint = if (quantity > 0) colors.text else colors.caption
            )
        }

        // The minimum width keeps a one-character count at least 24dp wide, so the two buttons
        // keep their spacing. The monospaced font keeps every digit the same width as the count
        // changes.
        Text(
            text = formatQuantity(quantity),
            modifier = Modifier.widthIn(min = 24.dp),
            color = colors.text,
            fontSize = 16.sp,
            fontFamily = oraMonoFontFamily(),
            textAlign = TextAlign.Center
        )

        IconButton(
            onClick = onIncrease,
            modifier = Modifier.size(44.dp),
            enabled = canAdd
        ) {
            // Uses the same canAdd check as the button, so the icon greys out exactly when the
            // button is disabled.
            Icon(
                imageVector = Icons.Default.Add,
                contentDescription = "Increase quantity",
                modifier = Modifier.size(18.dp),
                tint = if (canAdd) colors.text else colors.caption
            )
        }
    }
}
