/*
 * Renders a bordered row with a minus button, a centered quantity label and a plus button for
 * picking how much of an item to return. The stepper keeps no state of its own: each tap computes
 * the next value from the current quantity and step and passes it to onChange. The caller must
 * feed that value back in as quantity for the label and button states to change.
 */
package com.garmenix.project.ui.screens.composables.order.returns

import androidx.compose.foundation.border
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.domain.utils.Quantity
import com.garmenix.project.domain.utils.formatQuantity
import com.garmenix.project.ui.theme.OraSemanticColors
import com.garmenix.project.ui.theme.oraMonoFontFamily

/**
 * label defaults to formatQuantity of the current quantity, so a caller only needs to pass it for
 * different text.
 */
@Composable
fun OrderReturnStepper(
    quantity: Double,
    max: Double,
    colors: OraSemanticColors,
    onChange: (Double) -> Unit,
    step: Double = 1.0,
    label: String = formatQuantity(quantity),
) {
    Row(
        modifier = Modifier.border(1.dp, colors.cardBorder, RoundedCornerShape(12.dp)),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        // remember reuses the click lambda until quantity, step or onChange changes, so it always
        // reads the latest values.
        IconButton(
            onClick = remember(quantity, step, onChange) {
                {
                    // Rounding happens before clamping: with quantity 0.5 and step 1.0, the result
                    // -0.5 becomes 0.0. The button is disabled at 0.0, so this never fires from
                    // zero.
                    onChange(
                        Quantity.round(quantity - step).coerceAtLeast(0.0)
                    )
                }
            },
            modifier = Modifier.size(40.dp),
            enabled = quantity > 0.0,
        ) {
            // The tint follows the same quantity > 0.0 test as enabled, so a disabled button shows
            // the caption colour.
            Icon(
                Icons.Outlined.Remove,
                "Return one less",
                tint = if (quantity > 0.0) colors.text else colors.caption
            )
        }
        // The 24dp minimum width stops the label area from shrinking when the text is very short.
        Text(
            text = label,
            modifier = Modifier.widthIn(min = 24.dp),
            textAlign = TextAlign.Center,
            color = colors.text,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = oraMonoFontFamily(),
        )
        IconButton(
            onClick = remember(quantity, step, onChange, max) {
                {
                    // With quantity 2.0, max 2.5 and step 1.0, the result 3.0 is clamped to 2.5,
                    // so onChange never gets a value above max.
                    onChange(
                        Quantity.round(quantity + step).coerceAtMost(max)
                    )
                }
            },
            modifier = Modifier.size(40.dp),
            enabled = quantity < max,
        ) {
            // The tint switches from accent to caption at the same quantity < max point where the
            // button becomes disabled.
            Icon(
                Icons.Default.Add,
                "Return one more",
                tint = if (quantity < max) colors.accent else colors.caption
            )
        }
    }
}
