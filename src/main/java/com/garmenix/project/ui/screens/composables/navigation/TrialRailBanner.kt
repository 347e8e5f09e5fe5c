/*
 * Shows a trial status banner for a navigation rail, but only while a trial is running or after it
 * has ended. The trial state comes from SubscriptionStatus and picks error colors when the trial
 * has ended and tertiary colors while it is active. A clock ticker refreshes the remaining-time
 * text. AnimatedContent cross-fades between a collapsed icon chip and an expanded card. The
 * expanded card then picks one of two row layouts by available width. Both forms send taps to
 * onClick, and only the expanded form has a dismiss button wired to onDismiss.
 */
package com.garmenix.project.ui.screens.composables.navigation

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garmenix.project.common.utils.formatRemainingTimeUntilEpochMillis
import com.garmenix.project.domain.repositories.SubscriptionStatus
import com.garmenix.project.ui.utils.rememberCurrentTimeTicker

/**
 * Draws nothing when visible is false or when neither trial state applies. For example, a status
 * with isPro true and hasExpired false shows nothing, while hasExpired true shows the ended banner
 * whatever isPro says.
 */
@Composable
fun TrialRailBanner(
    status: SubscriptionStatus,
    expanded: Boolean,
    onClick: () -> Unit,
    onDismiss: () -> Unit = {},
    visible: Boolean = true
) {
    // trialActive includes !hasExpired, so trialActive and trialExpired can never both be true,
    // and every later when can test trialExpired first.
    val trialActive = status.isTrialActive && !status.isPro && !status.hasExpired
    val trialExpired = status.hasExpired
    if (!visible || (!trialActive && !trialExpired)) return

    // The three color choices stay in one scheme family per state, so errorContainer is paired
    // with onErrorContainer and tertiaryContainer with onTertiaryContainer for matching contrast.
    val accentColor = when {
        trialExpired -> MaterialTheme.colorScheme.error
        else -> MaterialTheme.colorScheme.tertiary
    }
    val containerColor = when {
        trialExpired -> MaterialTheme.colorScheme.errorContainer
        else -> MaterialTheme.colorScheme.tertiaryContainer
    }
    val contentColor = when {
        trialExpired -> MaterialTheme.colorScheme.onErrorContainer
        else -> MaterialTheme.colorScheme.onTertiaryContainer
    }
    // Reading the ticker through a delegate makes each tick recompose this function, which changes
    // a key of the remember below.
    val currentTimeMillis by rememberCurrentTimeTicker()
    val trialExpirationDateMillis = status.trialExpirationDateMillis
    // The formatter gets only the expiration time, so currentTimeMillis acts purely as a key that
    // forces the text to be recomputed on every tick. A null expiration falls back to "0m".
    val remainingTime = remember(trialExpirationDateMillis, currentTimeMillis) {
        trialExpirationDateMillis?.let(::formatRemainingTimeUntilEpochMillis) ?: "0m"
    }
    // This text is also the icon contentDescription. Ended wins over the entitlement check, and
    // "pro" must appear exactly as an element of activeEntitlements to select "Pro trial".
    val secondaryText = when {
        trialExpired -> "Trial ended"
        "pro" in status.activeEntitlements -> "Pro trial"
        else -> "Free trial"
    }
    // When the trial has ended, the primary and secondary texts both read "Trial ended". Otherwise
    // the formatter output is followed by " left".
    val primaryText = when {
        trialExpired -> "Trial ended"
        else -> "$remainingTime left"
    }

    // The content lambda uses showExpanded rather than expanded, so the outgoing layout keeps its
    // own form while it fades. The 200 ms fade-in and 160 ms fade-out run together.
    AnimatedContent(
        targetState = expanded,
        transitionSpec = {
            fadeIn(animationSpec = tween(200)) togetherWith fadeOut(animationSpec = tween(160))
        },
        label = "trialRailBannerExpand"
    ) { showExpanded ->
        if (!showExpanded) {
            // In the collapsed form, a full-width box centers a small tinted chip. Because
            // clickable comes before padding in the chain, the 8dp padding lies inside the touch
            // area.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp, vertical = 6.dp),
                contentAlignment = Alignment.Center
            ) {
                Box(
                    modifier = Modifier
                        .background(
                            color = accentColor.copy(alpha = 0.12f),
                            shape = RoundedCornerShape(10.dp)
                        )
                        .clickable(onClick = onClick)
                        .padding(8.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // No text is shown in the collapsed form, so secondaryText as
                    // contentDescription is the only label given to accessibility services. The
                    // Warning icon marks an ended trial and Schedule an active one.
                    Icon(
                        imageVector = if (trialExpired) Icons.Outlined.Warning else Icons.Outlined.Schedule,
                        contentDescription = secondaryText,
                        modifier = Modifier.size(20.dp),
                        tint = accentColor
                    )
                }
            }
        } else {
            // Passing onClick to Surface makes the whole card one tap target. The dismiss
            // IconButton inside it handles its own taps separately.
            Surface(
                onClick = onClick,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp, vertical = 6.dp),
                shape = RoundedCornerShape(14.dp),
                tonalElevation = 2.dp,
                shadowElevation = 2.dp,
                border = BorderStroke(1.dp, accentColor.copy(alpha = 0.24f))
            ) {
                // BoxWithConstraints exposes maxWidth so the content can pick a layout. The
                // container tint at 44% alpha is drawn over the Surface color.
                BoxWithConstraints(
                    modifier = Modifier
                        .background(
                            color = containerColor.copy(alpha = 0.44f)
                        )
                        .padding(horizontal = 10.dp, vertical = 8.dp)
                ) {
                    // Widths under 360dp pick the compact row. For example, 300dp is compact and
                    // 400dp takes the regular row.
                    val compactLayout = maxWidth < 360.dp
                    if (compactLayout) {
                        // The compact row has no spacedBy, so the only gap between items is the
                        // Column start padding of 8dp. It also uses a smaller 28dp dismiss button.
                        Row(
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Box(
                                modifier = Modifier
                                    .background(
                                        color = accentColor.copy(alpha = 0.12f),
                                        shape = RoundedCornerShape(10.dp)
                                    )
                                    .padding(6.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                Icon(
                                    imageVector = if (trialExpired) Icons.Outlined.Warning else Icons.Outlined.Schedule,
                                    contentDescription = secondaryText,
                                    modifier = Modifier.size(16.dp),
                                    tint = accentColor
                                )
                            }
                            // weight(1f) gives the text column all the leftover width, which keeps
                            // the dismiss button pinned to the end of the row.
                            Column(
                                modifier = Modifier
                                    .weight(1f)
                                    .padding(start = 8.dp)
                            ) {
                                Text(
                                    text = primaryText,
                                    color = contentColor,
                                    style = MaterialTheme.typography.labelLarge
                                )
                                // Unlike the regular layout, the secondary line here has no
                                // maxLines, so it can wrap.
                                Text(
                                    text = secondaryText,
                                    color = contentColor.copy(alpha = 0.72f),
                                    style = MaterialTheme.typography.labelSmall
                                )
                            }
                            // Dismissing only calls onDismiss, which by default does nothing.
                            // Hiding the banner is up to the caller, for example through visible.
                            IconButton(
                                onClick = onDismiss,
                                modifier = Modifier.size(28.dp)
                            ) {
                                Icon(
                                    imageVector = Icons.Outlined.Close,
                                    contentDescription = "Dismiss free trial",
                                    modifier = Modifier.size(16.dp),
                                    tint = contentColor
                                )
                            }
                        }
                    } else {
                        // The regular row spaces items 10dp apart with spacedBy and uses a 32dp
                        // dismiss button with an 18dp icon.
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Box(
                                modifier = Modifier
                                    .background(
                                        color = accentColor.copy(alpha = 0.12f),
                                        shape = RoundedCornerShape(10.dp)
                                    )
                                    .padding(6.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                Icon(
                                    imageVector = if (trialExpired) Icons.Outlined.Warning else Icons.Outlined.Schedule,
                                    contentDescription = secondaryText,
                                    modifier = Modifier.size(16.dp),
                                    tint = accentColor
                                )
                            }
                            // As in the compact row, the weighted column keeps the dismiss button
                            // at the end.
                            Column(modifier = Modifier.weight(1f)) {
                                Text(
                                    text = primaryText,
                                    color = contentColor,
                                    style = MaterialTheme.typography.labelLarge
                                )
                                // The secondary line is limited to one ellipsized line at 78%
                                // alpha, slightly stronger than the compact layout's 72%.
                                Text(
                                    text = secondaryText,
                                    color = contentColor.copy(alpha = 0.78f),
                                    style = MaterialTheme.typography.labelSmall,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis
                                )
                            }
                            // Wired the same as the compact dismiss button, only larger.
                            IconButton(
                                onClick = onDismiss,
                                modifier = Modifier.size(32.dp)
                            ) {
                                Icon(
                                    imageVector = Icons.Outlined.Close,
                                    contentDescription = "Dismiss free trial",
                                    modifier = Modifier.size(18.dp),
                                    tint = contentColor
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
