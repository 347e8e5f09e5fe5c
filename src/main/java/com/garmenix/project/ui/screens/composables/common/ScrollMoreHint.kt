/*
 * Draws a hint at the bottom of a scrollable area: a gradient that fades the content into
 * fadeColor, plus a round arrow button that calls onClick. The hint fades in and out as visible
 * changes. Because it extends BoxScope, it must be called inside a Box, and it aligns to that
 * Box's bottom edge.
 */
package com.garmenix.project.ui.screens.composables.common

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.garmenix.project.ui.theme.oraSemanticColors

@Composable
fun BoxScope.ScrollMoreHint(
    visible: Boolean,
    fadeColor: Color,
    onClick: () -> Unit,
) {
    // The theme colors give the button's background and arrow tint, while fadeColor comes from the
    // caller so the gradient can match the parent's background.
    val colors = oraSemanticColors()

    // Alignment and full width are set on the animated container, so the gradient and the button
    // appear and disappear together at the parent's bottom edge.
    AnimatedVisibility(
        visible = visible,
        modifier = Modifier
            .align(Alignment.BottomCenter)
            .fillMaxWidth(),
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        Box(contentAlignment = Alignment.BottomCenter) {
            // Fades the scrolled content out towards the bottom edge.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(72.dp)
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                fadeColor.copy(alpha = 0f),
                                fadeColor,
                            )
                        )
                    ),
            )
            // The button is declared after the gradient, so it is drawn on top of it.
            // RoundedCornerShape(50) means a 50 percent corner radius, which makes the button a
            // circle or pill.
            Surface(
                onClick = onClick,
                modifier = Modifier.padding(bottom = 8.dp),
                shape = RoundedCornerShape(50),
                color = colors.card,
                contentColor = colors.accent,
                shadowElevation = 3.dp,
            ) {
                Icon(
                    imageVector = Icons.Default.KeyboardArrowDown,
                    contentDescription = null,
                    modifier = Modifier.padding(8.dp),
                )
            }
        }
    }
}
