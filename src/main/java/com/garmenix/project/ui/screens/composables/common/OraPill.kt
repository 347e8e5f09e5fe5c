package com.garmenix.project.ui.screens.composables.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Small tinted pill label: a fully rounded background (by default the
 * foreground at 12% alpha) with same-hue, single-line 12sp SemiBold text
 * that ends in an ellipsis when it overflows.
 */
@Composable
fun OraPill(
    text: String,
    foreground: Color,
    modifier: Modifier = Modifier,
    background: Color = foreground.copy(alpha = 0.12f)
) {
    // Background comes before padding so the tint also covers the padding. The 999dp radius gives
    // a full capsule at any height. At the default font scale, the height is the 16sp line plus
    // 6dp, or 22dp.
    Text(
        text = text,
        modifier = modifier
            .background(background, RoundedCornerShape(999.dp))
            .padding(horizontal = 8.dp, vertical = 3.dp),
        color = foreground,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
        lineHeight = 16.sp,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}
