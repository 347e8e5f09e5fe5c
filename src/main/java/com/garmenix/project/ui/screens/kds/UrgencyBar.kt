/*
 * Draws a small vertical pill whose color and size show a KitchenUrgency level. Each urgency maps
 * to a color of the active MaterialTheme scheme, and two float animations over 700 ms set the
 * targets for scale and alpha. Those animations run whenever urgency moves into or out of Hot.
 */
package com.garmenix.project.ui.screens.kds

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.unit.dp
import com.garmenix.project.ui.screens.kds.models.KitchenUrgency

@Composable
fun UrgencyBar(urgency: KitchenUrgency) {
    val color = when (urgency) {
        KitchenUrgency.Calm -> MaterialTheme.colorScheme.primary
        KitchenUrgency.Amber -> MaterialTheme.colorScheme.tertiary
        KitchenUrgency.Hot -> MaterialTheme.colorScheme.error
    }

    // Only Hot changes the animation targets, so Calm and Amber differ only in color.
    val shouldPulse = urgency == KitchenUrgency.Hot

    // Moves once toward its target when urgency changes and does not loop. Entering Hot grows the
    // bar from 1 to 1.05 over 700 ms, where it stays; leaving Hot shrinks it back.
    val pulseScale by animateFloatAsState(
        targetValue = if (shouldPulse) 1.05f else 1f,
        animationSpec = tween(
            durationMillis = 700,
            easing = FastOutSlowInEasing
        ),
        label = "urgencyScale"
    )

    val pulseAlpha by animateFloatAsState(
        targetValue = if (shouldPulse) 1f else 0.82f,
        animationSpec = tween(
            durationMillis = 700,
            easing = FastOutSlowInEasing
        ),
        label = "urgencyAlpha"
    )

    // Scale comes before clip and background, so the whole 18 by 72 dp pill draws enlarged, about
    // 18.9 by 75.6 dp at 1.05, while its layout size stays fixed. The 999 dp radius exceeds either
    // half-side, which gives fully rounded ends.
    Box(
        modifier = Modifier
            .size(width = 18.dp, height = 72.dp)
            .scale(pulseScale)
            .clip(RoundedCornerShape(999.dp))
            .background(color.copy(alpha = 0.16f))
            .alpha(pulseAlpha)
    )
}
