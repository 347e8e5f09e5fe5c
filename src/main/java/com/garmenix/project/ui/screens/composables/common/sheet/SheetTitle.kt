/*
 * Draws a sheet heading: a bold, larger title above a smaller muted subtitle, both left-aligned in
 * a column with 2dp between them.
 */
package com.garmenix.project.ui.screens.composables.common.sheet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.ui.theme.OraSemanticColors

/**
 * An empty subtitle still adds a Text child, so the 2dp gap under the title remains.
 */
@Composable
fun SheetTitle(title: String, subtitle: String, colors: OraSemanticColors) {
    Column(
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // A 26sp line height over a 20sp font leaves 6sp of vertical room per title line.
        Text(
            text = title,
            color = colors.text,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 26.sp,
        )
        // The subtitle uses colors.muted instead of colors.text, setting it apart from the title.
        Text(
            text = subtitle,
            color = colors.muted,
            fontSize = 13.sp,
            lineHeight = 17.sp,
        )
    }
}
