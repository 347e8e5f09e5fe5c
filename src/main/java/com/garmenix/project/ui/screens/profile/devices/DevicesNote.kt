/*
 * Draws a short, muted paragraph of text in 13sp type with an 18sp line height, padded 4dp on the
 * sides and at the bottom.
 */
package com.garmenix.project.ui.screens.profile.devices

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.ui.theme.oraSemanticColors

@Composable
fun DevicesNote(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(start = 4.dp, end = 4.dp, bottom = 4.dp),
        color = oraSemanticColors().muted,
        fontSize = 13.sp,
        lineHeight = 18.sp,
    )
}
