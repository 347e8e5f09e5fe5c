/*
 * Renders a compact error-colored count badge that draws nothing for zero or negative counts and
 * collapses any count above 9 into a "9+" pill.
 */
package com.garmenix.project.ui.screens.composables.navigation

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun NavNotificationBadge(count: Int) {
    // Zero or negative counts emit nothing, so callers can pass any count without checking it
    // first.
    if (count <= 0) return

    // Counts of 10 or more overflow; for example, 12 is shown as "9+".
    val isOverflow = count > 9
    
    // A single digit fits the 16dp circle, but "9+" needs rounded corners so the badge can stretch
    // wider than 16dp.
    val shapeToUse = if (isOverflow) {
        RoundedCornerShape(8.dp)
    } else {
        CircleShape
    }

    // widthIn sets only a minimum, so the overflow pill grows with its text and padding, and the
    // 1dp surface-colored border separates the badge from whatever lies beneath it.
    Box(
        modifier = Modifier
            .height(16.dp) 
            .widthIn(min = 16.dp) 
            .background(MaterialTheme.colorScheme.error, shapeToUse)
            .border(1.dp, MaterialTheme.colorScheme.surface, shapeToUse)
                .padding(horizontal = if (isOverflow) 3.dp else 0.dp),
        contentAlignment = Alignment.Center
    ) {
        // Setting lineHeight equal to fontSize keeps the text inside the fixed 16dp height.
        Text(
            text = if (isOverflow) "9+" else count.toString(),
            color = MaterialTheme.colorScheme.onError,
            fontSize = 8.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 8.sp
        )
    }
}
