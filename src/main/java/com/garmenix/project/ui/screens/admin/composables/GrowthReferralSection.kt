/*
 * Renders an admin card that summarizes referral activity from one summary object. It shows a
 * header with the referrer count and a button for the referrer list, then a row of four referral
 * counts, then a wrapping line of free-day totals.
 */
package com.garmenix.project.ui.screens.admin.composables

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garmenix.project.domain.models.admin.AdminReferralSummaryDomain

// ── Referrals ────────────────────────────────────────────────────────────────────────────────────

@Composable
fun ReferralsSection(referrals: AdminReferralSummaryDomain, onSeeReferrers: () -> Unit) {
    AdminCard {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The singular "referrer" is used only when the count is exactly 1, so zero reads "0
            // referrers". weight(1f) gives the title the leftover width, which pushes the button
            // to the row's end.
            Text(
                "Referrals · ${referrals.referrers} ${if (referrals.referrers == 1) "referrer" else "referrers"}",
                style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f),
            )
            // The button is disabled when the count is zero or below, so onSeeReferrers cannot
            // fire then.
            TextButton(onClick = onSeeReferrers, enabled = referrals.referrers > 0) { Text("See referrers") }
        }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.Top) {
            StatTile(referrals.openedReferrals.toString(), "Opened Referrals")
            StatTile(referrals.signedUpWithCode.toString(), "Signed up with a code")
            StatTile(referrals.referredOnTrial.toString(), "Still on trial")
            // Only the paid tile sets a value colour, which it takes from planStatusColor for
            // "paid".
            StatTile(referrals.referredPaid.toString(), "Paid", valueColor = planStatusColor("paid"))
        }
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.4f))
        // FlowRow wraps the figures onto further lines when they don't fit the card width.
        FlowRow(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            FreeDaysFigure("Free days earned", referrals.freeDaysEarned)
            FreeDaysFigure("Applied", referrals.freeDaysApplied)
            FreeDaysFigure("Waiting", referrals.freeDaysWaiting)
            // Failed days switch to the error colour only when above zero. At zero they keep the
            // muted default.
            FreeDaysFigure("Failed to apply", referrals.freeDaysFailed, if (referrals.freeDaysFailed > 0) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

@Composable
private fun FreeDaysFigure(label: String, days: Int, color: Color = MaterialTheme.colorScheme.onSurfaceVariant) {
    // The label and number are joined by one space, e.g. "Waiting 3".
    Text("$label $days", style = MaterialTheme.typography.labelMedium, color = color)
}
