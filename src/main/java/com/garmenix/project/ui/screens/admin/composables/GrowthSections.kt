/*
 * Builds the cards and rows of the growth console from AdminStatsDomain, AdminBusinessDomain and
 * adoption figures. The caller passes in nowMs, so join ranges, trial days left, insights and
 * "ago" texts are all worked out against one shared instant rather than each reading the clock.
 * None of these composables keeps state. Filter choices, row selection, nudges and referral taps
 * go back through callbacks, and the caller owns the selected values passed in. Helpers from the
 * models package turn a business into its badge, insight, nudge status and version text.
 */
package com.garmenix.project.ui.screens.admin.composables

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.admin.AdminAppVersionDomain
import com.garmenix.project.domain.models.admin.AdminBusinessDomain
import com.garmenix.project.domain.models.admin.AdminStatsDomain
import com.garmenix.project.ui.screens.admin.models.AdoptionOverview
import com.garmenix.project.ui.screens.admin.models.InsightTone
import com.garmenix.project.ui.screens.admin.models.JoinedFilter
import com.garmenix.project.ui.screens.admin.models.appVersionLabel
import com.garmenix.project.ui.screens.admin.models.appVersionText
import com.garmenix.project.ui.screens.admin.models.formatAgo
import com.garmenix.project.ui.screens.admin.models.insight
import com.garmenix.project.ui.screens.admin.models.nudgeStatusText
import com.garmenix.project.ui.screens.admin.models.planBadgeText
import com.garmenix.project.ui.screens.admin.models.trialDaysLeft

/** Sign-up figures; a tapped range filters the list by join date, tapped again it clears. */
@Composable
internal fun NewAccountsSection(
    stats: AdminStatsDomain,
    nowMs: Long,
    joined: JoinedFilter?,
    onJoinedChange: (JoinedFilter?) -> Unit,
) {
    AdminCard {
        Text("New accounts", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        // The sparkline receives only the counts, in the order of dailySignups.
        SignupsSparkline(stats.dailySignups.map { it.count })
        // The first three counts come precomputed in stats. OLDER is counted here by matching each
        // business in stats.businesses against nowMs, so it covers only the businesses held in
        // that list.
        val counts = listOf(
            JoinedFilter.TODAY to stats.signupsToday,
            JoinedFilter.DAYS_7 to stats.signupsLast7d,
            JoinedFilter.DAYS_30 to stats.signupsLast30d,
            JoinedFilter.OLDER to stats.businesses.count { JoinedFilter.OLDER.matches(it, nowMs) },
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Tapping the selected chip reports null and clears the filter, while tapping another
            // chip replaces it. With joined = DAYS_7, tapping DAYS_7 gives null and tapping TODAY
            // gives TODAY.
            counts.forEach { (range, count) ->
                FilterChip(
                    selected = joined == range,
                    onClick = { onJoinedChange(if (joined == range) null else range) },
                    label = { Text("${range.short} · $count") },
                )
            }
        }
    }
}

/** Plan mix and recent activity of all businesses. */
@Composable
internal fun PlansActivitySection(stats: AdminStatsDomain, nowMs: Long) {
    AdminCard {
        Text("Plans & activity", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        // The six plan buckets are passed by name, so each segment gets its own count.
        PlansStackedBar(
            paid = stats.paid,
            freeDays = stats.freeDays,
            trialActive = stats.trialActive,
            trialExpired = stats.trialExpired,
            lapsed = stats.lapsed,
            notStarted = stats.notStarted,
        )
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            StatTile(stats.active24h.toString(), "Opened 24h")
            StatTile(stats.active7d.toString(), "Opened 7d")
            StatTile(stats.inactive7d.toString(), "Quiet 7d+")
            StatTile(stats.unknownActivity.toString(), "No data")
        }
        // A null trialDaysLeft becomes Long.MAX_VALUE and is never counted. Any value of 3 or less
        // is counted, including zero and negatives. For example, 2 is counted, 4 is not, and null
        // is not.
        val endingSoon = stats.businesses.count { (it.trialDaysLeft(nowMs) ?: Long.MAX_VALUE) <= 3 }
        // The warning is hidden when nothing ends soon. An endingSoon of 1 gives "1 trial ends
        // within 3 days", and 2 gives "2 trials end within 3 days".
        if (endingSoon > 0) {
            Text(
                "$endingSoon ${if (endingSoon == 1) "trial ends" else "trials end"} within 3 days",
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/** Businesses per reported app version. */
@Composable
internal fun AppVersionsSection(versions: List<AdminAppVersionDomain>) {
    AdminCard {
        Text("App versions", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        // Rows appear in the order of the given list; nothing is sorted here.
        versions.forEach { version ->
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    appVersionLabel(version.version, version.platform),
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyMedium,
                )
                Text(version.businesses.toString(), fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

/** Summary card that opens the feature adoption screen. */
@Composable
internal fun FeatureAdoptionEntryCard(overview: AdoptionOverview, onOpen: () -> Unit) {
    Column(Modifier.clickable(onClick = onOpen)) {
        AdminCard {
            Text("Feature adoption", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            Text(
                "${overview.usedThisWeek} of ${overview.tracked} features used this week · " +
                    "${overview.activeBusinesses} active businesses",
                style = MaterialTheme.typography.bodyMedium,
            )
            // The "Most adopted" line is left out when the overview has no best metric.
            overview.best?.let {
                Text(
                    "Most adopted: ${it.metric.label}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/** One business of the growth list: plan, insight, nudge state, selection and nudge button. */
@Composable
internal fun GrowthBusinessRow(
    biz: AdminBusinessDomain,
    nowMs: Long,
    selected: Boolean,
    onToggleSelect: () -> Unit,
    onNudge: () -> Unit,
    onOpenReferrals: (String) -> Unit,
) {
    // The insight is computed once per composition and used for both the text and its colour.
    val insight = biz.insight(nowMs)
    // CRITICAL and NEUTRAL take theme colours. WARNING and POSITIVE use fixed colours that do not
    // change with the theme.
    val toneColor = when (insight.tone) {
        InsightTone.CRITICAL -> MaterialTheme.colorScheme.error
        InsightTone.WARNING -> Color(0xFFF59E0B)
        InsightTone.NEUTRAL -> MaterialTheme.colorScheme.onSurfaceVariant
        InsightTone.POSITIVE -> Color(0xFF16A34A)
    }
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.surface,
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // Only businesses that can be nudged can be selected.
            Checkbox(checked = selected, onCheckedChange = { onToggleSelect() }, enabled = biz.canNudge)
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(biz.name, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                    // The plan status label is passed to planBadgeText, which builds the badge
                    // text from it and nowMs.
                    PlanStatusPill(biz.planStatus, biz.planBadgeText(nowMs, planStatusLabel(biz.planStatus)))
                }
                Text(insight.text, color = toneColor, style = MaterialTheme.typography.bodySmall)
                // The last-opened time, nudge status and app version are joined with " · ", and
                // any part that is null is dropped. If all three are null, the line is empty.
                Text(
                    listOfNotNull(
                        formatAgo(biz.lastSeenAtMs, nowMs)?.let { "Opened $it" },
                        biz.nudgeStatusText(nowMs),
                        biz.appVersionText(),
                    ).joinToString(" · "),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            // The Referrals button appears only for businesses that have made at least one
            // referral.
            if (biz.referralsMade > 0) {
                TextButton(onClick = { onOpenReferrals(biz.businessId) }) { Text("Referrals") }
            }
            // Disabled on the same canNudge condition as the checkbox, so a business that cannot
            // be selected cannot be nudged from its row either.
            TextButton(onClick = onNudge, enabled = biz.canNudge) { Text("Nudge") }
        }
    }
}
