/*
 * Gates a piece of UI on plan access. With access, the content is drawn in a Box that carries the
 * caller's modifier. Without access, the same kind of Box holds the content drawn at a quarter of
 * its opacity, with a translucent surface over it. That surface takes every tap and sends it to
 * [onUpgradeClick].
 */
package com.garmenix.project.ui.screens.composables.premium

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * Shows [content] as is when the plan allows it. Otherwise the content is faded out of reach
 * behind a lock that names [requiredPlanLabel] and offers the upgrade.
 */
@Composable
fun PremiumFeatureOverlay(
    requiredPlanLabel: String,
    hasFullAccess: Boolean,
    onUpgradeClick: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // The early return keeps the lock layers out of composition entirely when access is granted.
    if (hasFullAccess) {
        Box(modifier = modifier) { content() }
        return
    }
    Box(modifier = modifier) {
        // The content is still composed while locked, so its own state and effects run; only its
        // drawing is faded.
        Box(modifier = Modifier.alpha(0.25f)) { content() }
        // matchParentSize sizes the overlay to the faded content instead of letting it grow the
        // box. Being clickable, it catches the taps meant for the content underneath.
        Surface(
            modifier = Modifier.matchParentSize(),
            color = MaterialTheme.colorScheme.surface.copy(alpha = 0.6f),
            onClick = onUpgradeClick,
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Icon(Icons.Filled.Lock, contentDescription = null, modifier = Modifier.size(24.dp))
                Text(
                    text = "Available on the $requiredPlanLabel plan",
                    style = MaterialTheme.typography.titleSmall,
                    textAlign = TextAlign.Center,
                )
                // The button and the surface both call onUpgradeClick, so a tap on either leads to
                // the same place.
                Button(onClick = onUpgradeClick) { Text("Upgrade to $requiredPlanLabel") }
            }
        }
    }
}
