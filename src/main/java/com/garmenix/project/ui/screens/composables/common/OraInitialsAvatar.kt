package com.garmenix.project.ui.screens.composables.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

import com.garmenix.project.domain.utils.initialsOf

/**
 * Initials avatar: the initials from [initialsOf] in bold, centered in a
 * clipped, tinted box of the given [size]. By default the background is the
 * foreground at 15% alpha, the shape is a circle and the font size is 36%
 * of [size].
 */
@Composable
fun OraInitialsAvatar(
    name: String,
    size: Dp,
    foreground: Color,
    modifier: Modifier = Modifier,
    background: Color = foreground.copy(alpha = 0.15f),
    shape: Shape = CircleShape,
    fontSize: TextUnit = (size.value * 0.36f).sp
) {
    // Clip comes before background so the tint fills only the shape. With the default font size, a
    // 40dp avatar gets 14.4sp initials.
    Box(
        modifier = modifier
            .size(size)
            .clip(shape)
            .background(background),
        contentAlignment = Alignment.Center
    ) {
        // maxLines = 1 keeps the initials on one line, and text wider than the box is cut at the
        // shape edge.
        Text(
            text = initialsOf(name),
            color = foreground,
            fontSize = fontSize,
            fontWeight = FontWeight.Bold,
            maxLines = 1
        )
    }
}
