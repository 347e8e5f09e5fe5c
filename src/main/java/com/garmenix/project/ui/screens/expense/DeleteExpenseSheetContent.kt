/*
 * Shows the body of a delete-confirmation sheet for an expense. It has a bold title built from the
 * expense name, a muted explanation, a filled danger button and a transparent secondary button. It
 * holds no state, and the caller's two callbacks decide what removing or keeping does, including
 * closing the sheet.
 */
package com.garmenix.project.ui.screens.expense

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.ui.theme.oraSemanticColors

@Composable
fun DeleteExpenseSheetContent(
    name: String,
    text: String,
    onConfirm: () -> Unit,
    onKeep: () -> Unit,
) {
    // Colors come from the theme's semantic palette, so the title, body, danger fill and accent
    // follow the active theme.
    val c = oraSemanticColors()
    Column(
        modifier = Modifier.fillMaxWidth().padding(start = 20.dp, end = 20.dp, bottom = 20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The name is inserted verbatim, so "Rent" gives "Delete Rent?".
        Text("Delete $name?", fontSize = 18.sp, fontWeight = FontWeight.Bold, color = c.text)
        Text(
            text,
            fontSize = 14.sp,
            lineHeight = 20.sp,
            color = c.muted,
        )
        // Passing onClick to Surface makes the whole 52dp rounded area tappable, not just the
        // label.
        Surface(
            onClick = onConfirm,
            modifier = Modifier.fillMaxWidth().height(52.dp),
            shape = RoundedCornerShape(16.dp),
            color = c.negative,
        ) {
            Box(contentAlignment = Alignment.Center) {
                Text("Remove expense", fontSize = 15.sp, fontWeight = FontWeight.Bold, color = Color.White)
            }
        }
        // The transparent Surface shows only the accent label, yet the full-width 48dp row still
        // takes taps.
        Surface(
            onClick = onKeep,
            modifier = Modifier.fillMaxWidth().height(48.dp),
            color = Color.Transparent,
        ) {
            Box(contentAlignment = Alignment.Center) {
                Text("Keep it", fontSize = 14.sp, fontWeight = FontWeight.SemiBold, color = c.accent)
            }
        }
    }
}
