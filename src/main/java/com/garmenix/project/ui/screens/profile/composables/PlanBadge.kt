/*
 * Renders a subscription status as a small rounded pill. One label and one color are picked from
 * the status flags, and that color draws the text and, at low alpha, the background behind it.
 */
package com.garmenix.project.ui.screens.profile.composables

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.repositories.SubscriptionStatus

private val PlanAmber = Color(0xFFF59E0B)
private val PlanGreen = Color(0xFF22C55E)

@Composable
fun PlanBadge(status: SubscriptionStatus) {
    // The checks run top to bottom and the first true flag wins, so an expired status shows
    // "Expired" even when it is also Pro or in a trial.
    val (label, color) = when {
        status.hasExpired -> "Expired" to MaterialTheme.colorScheme.error
        // An active trial outranks the paid tiers, so a Pro status in trial reads "Pro Trial" in
        // amber instead of "Pro" in green.
        status.isTrialActive -> (if (status.isPro) "Pro Trial" else "Free Trial") to PlanAmber
        status.isPro -> "Pro" to PlanGreen
        status.isGrowth -> "Growth" to PlanGreen
        status.isStarter -> "Starter" to PlanGreen
        else -> "No Plan" to MaterialTheme.colorScheme.onSurfaceVariant
    }
    Surface(
        shape = RoundedCornerShape(12.dp),
        color = color.copy(alpha = 0.12f)
    ) {
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
            color = color,
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.labelLarge
        )
    }
}
