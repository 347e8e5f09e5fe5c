/*
 * Draws a 22 dp rounded-square check box for a discount option. When checked, it is filled with
 * the accent color and shows a 16 dp check icon tinted onAccent. Otherwise, it is an empty square
 * with a 2 dp outline in the caption color.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garmenix.project.ui.theme.OraSemanticColors

@Composable
internal fun DiscountCheckMark(
    checked: Boolean,
    colors: OraSemanticColors
) {
    // Both branches share this 6 dp corner shape and the 22 dp size, so toggling changes only the
    // fill and outline, never the footprint.
    val shape = RoundedCornerShape(6.dp)
    if (checked) {
        Box(
            modifier = Modifier
                .size(22.dp)
                .background(colors.accent, shape),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Icons.Filled.Check,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = colors.onAccent
            )
        }
    } else {
        Box(
            modifier = Modifier
                .size(22.dp)
                .border(2.dp, colors.caption, shape)
        )
    }
}
