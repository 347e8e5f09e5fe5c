/*
 * Shows an admin the referral record of one business. The screen finds the business by id in the
 * repository's latest stats and passes it, with the full business list, to ReferralDetailContent.
 * That composable shows up to three cards: free days earned, shops referred with milestone
 * progress, and who referred this business. Each card is added only when it has data. Every
 * relative-time label is measured against the one nowMs value read at the top, so all rows use the
 * same instant.
 */
package com.garmenix.project.ui.screens.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.garmenix.project.domain.models.admin.AdminBusinessDomain
import com.garmenix.project.domain.models.admin.AdminReferralRewardDomain
import com.garmenix.project.domain.models.admin.AdminRewardState
import com.garmenix.project.domain.repositories.AdminRepository
import com.garmenix.project.ui.screens.admin.composables.AdminCard
import com.garmenix.project.ui.screens.admin.composables.PlanStatusPill
import com.garmenix.project.ui.screens.admin.composables.planStatusColor
import com.garmenix.project.ui.screens.admin.composables.planStatusLabel
import com.garmenix.project.ui.screens.admin.models.daysUntil
import com.garmenix.project.ui.screens.admin.models.formatAgo
import com.garmenix.project.ui.screens.admin.models.planBadgeText
import com.garmenix.project.ui.screens.admin.models.trialLengthText
import com.garmenix.project.ui.screens.composables.common.MoneyTopBar
import com.garmenix.project.ui.utils.rememberCurrentTimeTicker
import org.koin.compose.koinInject

/**
 * Because this is a data class, two screens with the same businessId are equal. The id is the only
 * state kept; the business itself is looked up again from the stats on each composition.
 */
data class AdminReferralDetailScreen(val businessId: String) : Screen {

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val adminRepository = koinInject<AdminRepository>()
        // collectAsState() with no initial value reads a StateFlow's current value. The screen
        // recomposes whenever latestStats emits, so the cards follow fresh stats without reopening
        // the screen.
        val stats by adminRepository.latestStats.collectAsState()
        // When no stats have loaded yet, the list is empty, the lookup below gives null, and the
        // screen pops itself.
        val businesses = stats?.businesses ?: emptyList()
        // If two entries share the id, the first one is shown.
        val business = businesses.firstOrNull { it.businessId == businessId }

        if (business == null) {
            // Unknown business: leave the screen
            LaunchedEffect(Unit) {
                navigator.pop()
            }
            // Returning here keeps the cards from being built with a null business.
            return
        }

        ReferralDetailContent(
            business = business,
            businesses = businesses,
            onBack = { navigator.pop() }
        )
    }
}

// Caps the content width on wide screens.
private val CONTENT_MAX_WIDTH = 760.dp

// One business's referral standing: the free days it has earned (waiting, applied,
// failed), the shops it brought in and the path toward the next milestone, and —
// when it was itself referred — who brought it in.
@Composable
fun ReferralDetailContent(
    business: AdminBusinessDomain,
    businesses: List<AdminBusinessDomain>,
    onBack: () -> Unit,
) {
    val nowMs by rememberCurrentTimeTicker()
    // Maps ids to businesses so reward rows and the referrer card can show names. If ids repeat,
    // associateBy keeps the last entry.
    val byId = businesses.associateBy { it.businessId }
    // The shops this one referred, matched by referredById.
    val referred = businesses.filter { it.referredById == business.businessId }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .safeDrawingPadding(),
    ) {
        MoneyTopBar(
            business.name,
            business.planBadgeText(nowMs, planStatusLabel(business.planStatus)),
            onBack,
        )
        // With the list width capped, TopCenter places it in the middle of wide screens instead of
        // against the start edge.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        LazyColumn(
            modifier = Modifier
                .widthIn(max = CONTENT_MAX_WIDTH)
                .fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The item keys are fixed strings, so each card keeps its identity in the lazy list
            // when other cards appear or disappear.
            if (business.rewards.isNotEmpty()) {
                item(key = "free_days") { FreeDaysCard(business.rewards, byId, nowMs) }
            }
            // A business with a code but no sign-ups still gets this card. It shows the empty
            // message and milestone progress at 0 of 5.
            if (referred.isNotEmpty() || business.referralCode != null) {
                item(key = "referred") { ReferredShopsCard(business, referred, nowMs) }
            }
            // If the referrer id is set but missing from the list, byId gives null, and
            // ReferredByCard shows its fallback name.
            business.referredById?.let { referrerId ->
                item(key = "referred_by") { ReferredByCard(business, byId[referrerId], nowMs) }
            }
        }
        }
    }
}

// The free days this business earned as a referrer, totalled by state, with one row
// per reward.
@Composable
private fun FreeDaysCard(
    rewards: List<AdminReferralRewardDomain>,
    byId: Map<String, AdminBusinessDomain>,
    nowMs: Long,
) {
    AdminCard {
        // The total counts every state, failed included. Example: rewards of 10 applied, 30
        // waiting and 10 failed give 50 earned.
        val total = rewards.sumOf { it.days }
        Text("Free days · $total earned", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
        // This filters the list again on each call. The when blocks in RewardRow are exhaustive
        // over these three states, so the Applied, Waiting and Failed figures always add up to the
        // total.
        fun daysIn(state: AdminRewardState) = rewards.filter { it.state == state }.sumOf { it.days }
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            Text("Applied ${daysIn(AdminRewardState.APPLIED)}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
            Text("Waiting ${daysIn(AdminRewardState.WAITING)}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
            // Failed days switch to the error colour only when they are above zero, so a clean
            // record stays neutral.
            val failed = daysIn(AdminRewardState.FAILED)
            Text(
                "Failed $failed",
                color = if (failed > 0) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
            )
        }
        rewards.forEach { reward ->
            RewardRow(reward, byId, nowMs)
        }
        Text(
            "Free days become usable 3 days after the referred shop pays.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * Draws one reward. The title, status word, colour and detail line all depend on the reward's
 * state and on nowMs.
 */
@Composable
private fun RewardRow(
    reward: AdminReferralRewardDomain,
    byId: Map<String, AdminBusinessDomain>,
    nowMs: Long,
) {
    val failed = reward.state == AdminRewardState.FAILED
    // A null referredBusinessId and an id that is no longer in the list both fall back to the same
    // generic name.
    val shop = reward.referredBusinessId
        ?.let { byId[it]?.name ?: "A referred shop" }
        ?: "A referred shop"

    // Milestone rewards do not name a shop, so the shop lookup above is used only for the other
    // rows.
    val title = if (reward.isMilestone) {
        "+${reward.days} days · milestone bonus"
    } else {
        "+${reward.days} days · $shop paid"
    }
    val detail = when (reward.state) {
        // A missing applied time leaves just "Applied". A null appliedUntilMs is dropped by
        // listOfNotNull. An end still in the future shows a day countdown; an end already past
        // reads "used up".
        AdminRewardState.APPLIED -> listOfNotNull(
            formatAgo(reward.appliedAtMs, nowMs)?.let { "Applied $it" } ?: "Applied",
            reward.appliedUntilMs?.let { until ->
                if (until > nowMs) "runs out in ${daysUntil(until, nowMs)}d" else "used up"
            },
        ).joinToString(" · ")
        // The countdown appears only when availableFromMs is still in the future. A past or
        // missing time reads "Waiting to be applied".
        AdminRewardState.WAITING -> reward.availableFromMs
            ?.takeIf { it > nowMs }
            ?.let { "Usable in ${daysUntil(it, nowMs)}d" }
            ?: "Waiting to be applied"
        // When formatAgo gives null for the last attempt, the row says "Not applied".
        AdminRewardState.FAILED -> formatAgo(reward.lastAttemptAtMs, nowMs)?.let { "Last tried $it" } ?: "Not applied"
    }
    val statusLabel = when (reward.state) {
        AdminRewardState.APPLIED -> "Applied"
        AdminRewardState.WAITING -> "Waiting"
        AdminRewardState.FAILED -> "Failed"
    }
    val statusColor = when (reward.state) {
        // Applied rewards reuse the colour the plan-status helpers give for "paid".
        AdminRewardState.APPLIED -> planStatusColor("paid")
        AdminRewardState.WAITING -> MaterialTheme.colorScheme.onSurfaceVariant
        AdminRewardState.FAILED -> MaterialTheme.colorScheme.error
    }
    // Failed rewards get the error container background, and the detail and error text use
    // onErrorContainer to match.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(
                if (failed) MaterialTheme.colorScheme.errorContainer
                else MaterialTheme.colorScheme.surfaceVariant,
            )
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
            Text(statusLabel, color = statusColor, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold)
        }
        Text(detail, color = if (failed) MaterialTheme.colorScheme.onErrorContainer else MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        // The last error is only shown while the reward is failed.
        reward.lastError?.takeIf { failed }?.let { error ->
            Text(
                error,
                color = MaterialTheme.colorScheme.onErrorContainer,
                style = MaterialTheme.typography.bodySmall,
                fontFamily = FontFamily.Monospace,
            )
        }
    }
}

@Composable
private fun ReferredShopsCard(
    business: AdminBusinessDomain,
    referred: List<AdminBusinessDomain>,
    nowMs: Long,
) {
    AdminCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Shops they referred", modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
            business.referralCode?.let {
                Text("Code $it", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium, fontFamily = FontFamily.Monospace)
            }
        }
        if (referred.isEmpty()) {
            Text("No shop has signed up with their code yet.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        }
        // The divider goes only before the second and later rows, so it appears between shops and
        // never above the first.
        referred.forEachIndexed { index, shop ->
            if (index > 0) HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.4f))
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(shop.name, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold)
                    // Parts whose value is null are dropped. A shop that has not paid shows no
                    // paid part here, unlike ReferredByCard, which writes "not paid yet".
                    Text(
                        listOfNotNull(
                            formatAgo(shop.referredAtMs, nowMs)?.let { "Signed up $it" },
                            formatAgo(shop.referredPaidAtMs, nowMs)?.let { "paid $it" },
                            shop.trialLengthText(),
                        ).joinToString(" · "),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // The referred shop's own plan status.
                PlanStatusPill(shop.planStatus, shop.planBadgeText(nowMs, planStatusLabel(shop.planStatus)))
            }
        }
        // Progress toward the next milestone bonus, one every 5 paid referrals.
        val towardsNext = business.referralsPaid % 5
        // Worked example: with 7 paid referrals, 7 % 5 gives 2, so the label reads "2 of 5" and
        // the bar fills 0.4. At exactly 10 paid referrals the count resets to 0, and the bar shows
        // empty rather than full.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row {
                // The +30 figure is fixed text; it is not taken from any reward record.
                Text("Next bonus +30 days", modifier = Modifier.weight(1f), style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold)
                Text("$towardsNext of 5 paid referrals", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
            }
            // The lambda form of progress is read when the bar is drawn. The value stays between 0
            // and 0.8 because towardsNext never reaches 5.
            LinearProgressIndicator(
                progress = { towardsNext.toFloat() / 5 },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(6.dp)
                    .clip(RoundedCornerShape(3.dp)),
                color = planStatusColor("free_days"),
                trackColor = MaterialTheme.colorScheme.outlineVariant,
                // No stop indicator dot at the end of the track.
                drawStopIndicator = {},
            )
        }
    }
}

// When this business was itself referred: who brought it in, when it signed up and
// whether it has paid yet.
@Composable
private fun ReferredByCard(
    business: AdminBusinessDomain,
    referrer: AdminBusinessDomain?,
    nowMs: Long,
) {
    AdminCard {
        Text("Referred by", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
        // A null referrer means the id was not found in the current list.
        Text(
            referrer?.name ?: "A shop no longer in the list",
            style = MaterialTheme.typography.bodyLarge,
            fontWeight = FontWeight.SemiBold,
        )
        // Unlike the signup and trial parts, the paid part is never dropped: a null from formatAgo
        // becomes "not paid yet".
        Text(
            listOfNotNull(
                formatAgo(business.referredAtMs, nowMs)?.let { "Signed up $it" },
                formatAgo(business.referredPaidAtMs, nowMs)?.let { "paid $it" } ?: "not paid yet",
                business.trialLengthText(),
            ).joinToString(" · "),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
