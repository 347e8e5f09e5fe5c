/*
 * Wraps a Material button at a fixed 48dp height, using the shared form button shape and colours
 * taken from the given palette.
 */
package com.garmenix.project.ui.screens.composables.common.sheet

import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.ui.theme.FormTokens
import com.garmenix.project.ui.theme.OraSemanticColors

/** The main action at the foot of a sheet, in the palette's accent colour. */
@Composable
fun SheetPrimaryButton(
    text: String,
    enabled: Boolean,
    colors: OraSemanticColors,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The disabled state keeps the accent hue at 35% and the text at 80% opacity rather than the
    // Material defaults, so a disabled button still reads as the sheet's main action.
    Button(
        onClick = onClick,
        enabled = enabled,
        modifier = modifier.height(48.dp),
        shape = FormTokens.buttonShape,
        colors = ButtonDefaults.buttonColors(
            containerColor = colors.accent,
            contentColor = colors.onAccent,
            disabledContainerColor = colors.accent.copy(alpha = 0.35f),
            disabledContentColor = colors.onAccent.copy(alpha = 0.8f),
        ),
    ) {
        Text(text, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    }
}
