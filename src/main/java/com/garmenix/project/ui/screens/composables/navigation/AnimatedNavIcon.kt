/*
 * Shows a navigation icon that switches between outlined and filled vectors as its selection
 * changes, cross-fading between them. AnimatedContent is keyed on selected, so each change of that
 * flag fades the new icon in while the old one fades out. The caller's modifier and tint apply to
 * whichever icon is drawn.
 */
package com.garmenix.project.ui.screens.composables.navigation

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Duration in milliseconds shared by the fade-in and the fade-out, so both halves finish together.
 */
private const val NAV_ICON_CROSSFADE_MS = 450

/** Navigation icon that cross-fades between its outlined and filled forms on selection. */
@Composable
fun AnimatedNavIcon(
    selected: Boolean,
    outlined: ImageVector,
    filled: ImageVector,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current,
) {
    AnimatedContent(
        targetState = selected,
        transitionSpec = {
            fadeIn(tween(NAV_ICON_CROSSFADE_MS)) togetherWith
                fadeOut(tween(NAV_ICON_CROSSFADE_MS))
        },
        contentAlignment = Alignment.Center,
        label = "navIcon",
    ) { isSelected ->
        Icon(
            imageVector = if (isSelected) filled else outlined,
            contentDescription = contentDescription,
            modifier = modifier,
            tint = tint,
        )
    }
}
