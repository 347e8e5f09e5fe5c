/*
 * Renders a card that summarizes the user's subscription state, with an optional button that calls
 * onManagePlan. A when block turns the status and the current tier into one icon, accent colour,
 * title and subtitle. The checks run in a fixed order: expired, then active trial, then known
 * tier, then a fallback. The chosen accent colour tints the card fill, its border and the icon
 * badge. A time ticker is used only to refresh the trial countdown text.
 */
package com.garmenix.project.ui.screens.profile.composables

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garmenix.project.common.utils.formatDate
import com.garmenix.project.common.utils.formatRemainingTimeUntilEpochMillis
import com.garmenix.project.domain.repositories.SubscriptionStatus
import com.garmenix.project.ui.screens.profile.models.SubscriptionTier
import com.garmenix.project.ui.screens.profile.models.Amber500
import com.garmenix.project.ui.screens.profile.models.Green500
import com.garmenix.project.ui.utils.rememberCurrentTimeTicker

@Composable
fun CurrentPlanStatusCard(
    status: SubscriptionStatus,
    currentPlanTier: SubscriptionTier?,
    onManagePlan: () -> Unit
) {
    // nowMillis is read only as a remember key below, so each new value it delivers invalidates
    // the cached trial text.
    val nowMillis by rememberCurrentTimeTicker()

    // Keyed on the ticker so the remaining time is recomputed on every tick
    val trialRemainingText =
        remember(status.trialExpirationDateMillis, nowMillis) {
            // The result is null when no trial expiration is set, and the trial subtitle below
            // then falls back to "Trial active".
            status.trialExpirationDateMillis?.let { formatRemainingTimeUntilEpochMillis(it) }
        }

    // Kotlin destructuring binds these four names by position through the componentN functions of
    // PlanStatusVisual, not by the argument names used below.
    val (icon, iconTint, title, subtitle) =
        when {
            // Branch order sets precedence, so an expired status wins even when a trial or tier is
            // also present. For example, hasExpired true with isTrialActive true still shows the
            // warning.
            status.hasExpired ->
                PlanStatusVisual(
                    icon = Icons.Outlined.Warning,
                    accentColor = MaterialTheme.colorScheme.error,
                    title = "Your plan has expired",
                    subtitle = "Subscribe to restore full access"
                )

            // This branch is reached only when the plan has not expired, and it is checked before
            // the tier, so an active trial hides a known tier. The title then depends only on
            // isPro.
            status.isTrialActive ->
                PlanStatusVisual(
                    icon = Icons.Outlined.Schedule,
                    accentColor = Amber500,
                    title = if (status.isPro) "Pro Trial" else "Free Trial",
                    subtitle = when {
                        // Both fields must be non-null before the subtitle joins the countdown
                        // with the formatted end date using a middle dot, e.g. "<remaining> left ·
                        // Ends <date>".
                        trialRemainingText != null &&
                            status.trialExpirationDateMillis != null ->
                            "$trialRemainingText left · Ends ${
                                formatDate(status.trialExpirationDateMillis)
                            }"

                        else -> "Trial active"
                    }
                )

            // This branch is reached only when the plan has not expired and no trial is active.
            // willRenew picks "Renews" or "Expires", and a missing expiration date gives "Active".
            currentPlanTier != null ->
                PlanStatusVisual(
                    icon = Icons.Default.Check,
                    accentColor = Green500,
                    title = "${currentPlanTier.displayName} Plan",
                    subtitle =
                        status.expirationDateMillis?.let { millis ->
                            val verb = if (status.willRenew) "Renews" else "Expires"
                            "$verb ${formatDate(millis)}"
                        } ?: "Active"
                )

            else ->
                PlanStatusVisual(
                    icon = Icons.Outlined.Schedule,
                    accentColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    title = "No active plan",
                    subtitle = "Choose a plan below to unlock more features"
                )
        }

    // The fill (alpha 0.1), the border (0.28) and the icon badge (0.16) all come from one accent
    // colour, so each state keeps a consistent look.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = iconTint.copy(alpha = 0.1f),
        border = BorderStroke(1.dp, iconTint.copy(alpha = 0.28f))
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier =
                    Modifier
                        .size(40.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(iconTint.copy(alpha = 0.16f)),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = iconTint
                )
            }

            // weight(1f) lets the text column take the leftover width, which pushes any button to
            // the end of the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = title,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleSmall
                )
                Text(
                    text = subtitle,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }

            // The button appears only when a tier is known and the plan has not expired. It can
            // still show during an active trial, because this check does not test isTrialActive.
            if (currentPlanTier != null && !status.hasExpired) {
                OutlinedButton(
                    onClick = onManagePlan,
                    shape = RoundedCornerShape(10.dp)
                ) {
                }
            }
        }
    }
}
