/*
 * Shows a fixed-size avatar, either as a remote image or, when no usable URL is given, through
 * OraInitialsAvatar with the name and accent colors. Both paths share one shape from
 * imageAvatarShape, so circle and rounded variants match.
 */
package com.garmenix.project.ui.screens.composables.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.garmenix.project.ui.theme.oraSemanticColors

@Composable
fun ImageAvatar(
    name: String,
    imageUrl: String?,
    size: Dp,
    contentDescription: String,
    modifier: Modifier = Modifier,
    circle: Boolean = false
) {
    val semantic = oraSemanticColors()
    val shape = imageAvatarShape(size, circle)
    // A null, empty or whitespace-only URL falls back to initials, and the font steps up to
    // titleMedium at 48 dp and above.
    if (imageUrl.isNullOrBlank()) {
        OraInitialsAvatar(
            name = name,
            size = size,
            foreground = semantic.accent,
            modifier = modifier,
            background = semantic.accentContainer,
            shape = shape,
            fontSize = if (size >= 48.dp) MaterialTheme.typography.titleMedium.fontSize else MaterialTheme.typography.bodyMedium.fontSize
        )
    } else {
        Box(
            modifier = modifier
                .size(size)
                .clip(shape)
                .background(MaterialTheme.colorScheme.surfaceContainerHighest)
        ) {
            // The inset scales with size: at 40 dp it is 4.8 dp for circles and 3.2 dp otherwise,
            // and Fit keeps the whole image inside it.
            AsyncImage(
                model = imageUrl,
                contentDescription = contentDescription,
                modifier = Modifier
                    .fillMaxSize()
                    .padding(size * if (circle) 0.12f else 0.08f),
                contentScale = ContentScale.Fit
            )
        }
    }
}

/**
 * The corner radius is 27% of the size, for example 10.8 dp at 40 dp.
 */
fun imageAvatarShape(size: Dp, circle: Boolean): Shape =
    if (circle) CircleShape else RoundedCornerShape(size * 0.27f)
