/*
 * Draws a section heading for sheet content as a single Text in the caller-supplied theme's text
 * colour.
 */
package com.garmenix.project.ui.screens.composables.common.sheet

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.garmenix.project.ui.theme.OraSemanticColors

@Composable
fun SheetSectionLabel(
    text: String,
    colors: OraSemanticColors,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier passes straight to the Text, so spacing is the caller's choice.
    Text(
        text = text,
        modifier = modifier,
        color = colors.text,
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold,
        lineHeight = 17.sp,
    )
}
