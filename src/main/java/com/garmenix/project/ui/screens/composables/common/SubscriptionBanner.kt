/*
 * Shows a full-width banner when a free trial is close to its end or the subscription has expired.
 * SubscriptionBanner reads the subscription status from the navigator-scoped
 * SubscriptionScreenModel and the last dismissed trial threshold from AppPreferenceManager. It
 * maps the days left to a threshold of 7, 3 or 1 and renders either TrialBanner or ExpiredBanner
 * inside an expanding and shrinking animation. Tapping either banner pushes SubscriptionScreen.
 * Dismissing the trial banner stores the current threshold, so the banner stays hidden until the
 * days left cross into a different threshold.
 */
package com.garmenix.project.ui.screens.composables.common

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Stars
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.koin.koinNavigatorScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.garmenix.project.common.utils.daysUntilEpochMillis
import com.garmenix.project.common.utils.formatRemainingTimeUntilEpochMillis
import com.garmenix.project.domain.preference.AppPreferenceManager
import com.garmenix.project.ui.screens.profile.SubscriptionScreen
import com.garmenix.project.ui.screens.profile.SubscriptionScreenModel
import com.garmenix.project.ui.utils.rememberCurrentTimeTicker
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/**
 * A non-intrusive banner shown at the top of the screen for time-sensitive subscription states:
 *
 * - Trial active and ending soon (thresholds at 7, 3 and 1 days left)
 * - Subscription expired
 *
 * The trial banner is dismissible per threshold;
 * the expired state cannot be dismissed.
 */
@Composable
fun SubscriptionBanner(
    modifier: Modifier = Modifier,
) {
    val prefs = koinInject<AppPreferenceManager>()
    val navigator = LocalNavigator.currentOrThrow
    // Obtained through the navigator rather than created locally, so the status comes from the
    // model instance Koin keeps for this navigator.
    val screenModel = navigator.koinNavigatorScreenModel<SubscriptionScreenModel>()
    val state by screenModel.state.collectAsState()
    val status = state.status
    val scope = rememberCoroutineScope()

    // Starts at 0 until the stored value is emitted; 0 never matches a shown threshold because
    // showTrial also requires currentThreshold > 0.
    val dismissedThreshold by prefs.readTrialNudgeDismissedThreshold().collectAsState(initial = 0)

    // nowTick is used only as a remember key below, so the countdown text is rebuilt on each tick
    // instead of being frozen at first composition.
    val nowTick by rememberCurrentTimeTicker()
    val daysLeft = status.trialExpirationDateMillis?.let { daysUntilEpochMillis(it) }
    // Falls back to "0m" when there is no trial expiration date.
    val remainingText = remember(status.trialExpirationDateMillis, nowTick) {
        status.trialExpirationDateMillis
            ?.let { formatRemainingTimeUntilEpochMillis(it) }
            ?: "0m"
    }
    // Buckets days left into the smallest threshold that holds. For example, 5 days gives 7, 2
    // days gives 3, and 0 or negative days gives 1. More than 7 days, or no date, gives 0, which
    // hides the trial banner.
    val currentThreshold = when {
        daysLeft == null -> 0
        daysLeft <= 1 -> 1
        daysLeft <= 3 -> 3
        daysLeft <= 7 -> 7
        else -> 0
    }
    // Dismissal only hides the threshold it was saved at. A 7 stored by an earlier dismiss no
    // longer matches once daysLeft falls to 3, so the banner reappears.
    val showTrial = status.isTrialActive &&
            !status.isPro &&
            currentThreshold > 0 &&
            currentThreshold != dismissedThreshold

    // Unlike the trial case, this ignores the stored dismissal, so the expired banner cannot be
    // hidden by the user.
    val showExpired = status.hasExpired

    AnimatedVisibility(
        visible = showTrial || showExpired,
        modifier = modifier,
        enter = expandVertically(),
        exit = shrinkVertically(),
    ) {
        // The trial branch is checked first, so if both flags are true only the trial banner is
        // drawn.
        when {
            showTrial -> {
                // daysLeft cannot be null here, because showTrial needs a threshold above 0.
                // onDismiss saves the threshold in a coroutine, and the banner hides once the
                // preference flow emits the new value.
                TrialBanner(
                    daysLeft = daysLeft ?: 0,
                    currentThreshold = currentThreshold,
                    remainingText = remainingText,
                    onClick = { navigator.push(SubscriptionScreen()) },
                    onDismiss = {
                        scope.launch { prefs.saveTrialNudgeDismissedThreshold(currentThreshold) }
                    },
                )
            }
            showExpired -> {
                ExpiredBanner(
                    onClick = { navigator.push(SubscriptionScreen()) },
                )
            }
        }
    }
}

/**
 * Chooses colours and wording from the threshold, so the banner looks more urgent as the trial
 * nears its end.
 */
@Composable
private fun TrialBanner(
    daysLeft: Int,
    currentThreshold: Int,
    remainingText: String,
    onClick: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Threshold 1 uses the theme's error colours and threshold 3 uses fixed colours that ignore
    // the theme. Every other threshold uses the primary container colours.
    val (bgColor, contentColor) = when (currentThreshold) {
        1 -> MaterialTheme.colorScheme.errorContainer to MaterialTheme.colorScheme.onErrorContainer
        3 -> Color(0xFFFFEDD8) to Color(0xFF7C3F00)
        else -> MaterialTheme.colorScheme.primaryContainer to MaterialTheme.colorScheme.onPrimaryContainer
    }

    val message = when {
        currentThreshold == 1 -> "Trial ends in $remainingText · Subscribe now"
        currentThreshold == 3 -> "Trial ending in $remainingText · Subscribe to keep access"
        daysLeft <= 0 -> "Free trial ending soon · Tap to subscribe"
        else -> "Pro trial — $remainingText left · Tap to subscribe"
    }

    // The whole row is clickable, and its end padding is smaller than its start padding to make
    // room for the 32dp close button.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(bgColor)
            .clickable(onClick = onClick)
            .padding(start = 16.dp, top = 7.dp, end = 4.dp, bottom = 7.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is decorative, so it has no content description and the text carries the
        // meaning.
        Icon(
            imageVector = Icons.Outlined.Stars,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = contentColor,
        )
        // weight(1f) gives the text all the width that is left, which pushes the close button to
        // the trailing edge.
        Text(
            text = message,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.labelSmall,
            color = contentColor,
        )
        IconButton(
            onClick = onDismiss,
            modifier = Modifier.size(32.dp),
        ) {
            Icon(
                imageVector = Icons.Outlined.Close,
                contentDescription = "Dismiss",
                modifier = Modifier.size(16.dp),
                tint = contentColor,
            )
        }
    }
}

/**
 * Has no dismiss control, and its padding is symmetric because there is no trailing button.
 */
@Composable
private fun ExpiredBanner(onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.errorContainer)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 7.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.Outlined.Warning,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.onErrorContainer,
        )
        // This message is fixed and does not depend on any dates.
        Text(
            text = "Subscription expired — your data is safe · Tap to renew",
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onErrorContainer,
        )
    }
}
