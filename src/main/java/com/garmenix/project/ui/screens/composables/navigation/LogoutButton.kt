/*
 * Draws a sign-out row for a navigation panel: only an icon when collapsed, and an icon plus a
 * label that slides in when expanded. The caller owns both flags. `expanded` drives the padding,
 * the arrangement and the label's visibility, while `isLoggingOut` dims the colour, changes the
 * label text and turns off clicks so `onClick` cannot fire again mid-sign-out.
 */
package com.garmenix.project.ui.screens.composables.navigation

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun LogoutButton(
    expanded: Boolean,
    iconSize: Dp = 22.dp,
    onClick: () -> Unit,
    isLoggingOut: Boolean = false,
) {
    // The icon and the label share this one tint, so they dim together. An alpha of 0.4 keeps the
    // error hue but shows the disabled state.
    val tint = if (isLoggingOut)
        MaterialTheme.colorScheme.error.copy(alpha = 0.4f)
    else
        MaterialTheme.colorScheme.error

    // Remembered so the same interaction source survives recompositions when the flags change.
    val interactionSource = remember { MutableInteractionSource() }

    // The padding before `clickable` lies outside the touch and ripple area; the padding after it
    // lies inside. When collapsed, the inner horizontal padding drops to 0 and Center arrangement
    // keeps the icon centred in a narrow rail.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 2.dp)
            .clickable(
                interactionSource = interactionSource,
                indication = ripple(color = MaterialTheme.colorScheme.error),
                enabled = !isLoggingOut,
                onClick = onClick
            )
            .padding(
                horizontal = if (expanded) 12.dp else 0.dp,
                vertical = 10.dp
            ),
        horizontalArrangement = if (expanded) Arrangement.Start else Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            Icons.AutoMirrored.Filled.Logout,
            contentDescription = "Sign out",
            modifier = Modifier.size(iconSize),
            tint = tint
        )
        // The label fades in over 250 ms and out over 150 ms, growing from and shrinking toward
        // the start edge, so the icon does not move.
        AnimatedVisibility(
            visible = expanded,
            enter = fadeIn(animationSpec = tween(250)) + expandHorizontally(expandFrom = Alignment.Start),
            exit = fadeOut(animationSpec = tween(150)) + shrinkHorizontally(shrinkTowards = Alignment.Start)
        ) {
            // `maxLines = 1` stops the label wrapping while the width animates.
            Text(
                text = if (isLoggingOut) "Signing out…" else "Sign out",
                modifier = Modifier.padding(start = 12.dp),
                color = tint,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
