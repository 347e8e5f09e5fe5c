package com.garmenix.project.ui.screens.profile.composables

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.repositories.SubscriptionPackage
import com.garmenix.project.ui.screens.profile.models.SubscriptionTier

/** Title of the plans screen. */
@Composable
fun SubscriptionHeader() {
    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text("Choose your plan", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
        Text("Every plan includes free updates. Cancel any time.", style = MaterialTheme.typography.bodyMedium)
    }
}

/** Free days earned by referring other shops, with a shortcut to invite more. */
@Composable
fun SubscriptionReferralDaysComponent(freeDays: Int, onRequestInviteFriend: () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(
                if (freeDays > 0) "You have $freeDays free days from referrals" else "Refer a shop and you both get free days",
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyMedium,
            )
            TextButton(onClick = onRequestInviteFriend) { Text("Invite") }
        }
    }
}

/** Explains why plans can't be bought here. */
@Composable
fun DesktopPurchaseNotice(
    text: String = "Plans can't be bought from the desktop app. Subscribe from the Ora mobile app with the same account and your plan applies here too.",
) {
    Surface(shape = MaterialTheme.shapes.medium, color = MaterialTheme.colorScheme.secondaryContainer) {
        Row(modifier = Modifier.padding(12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Icon(Icons.Outlined.Info, contentDescription = null)
            Text(text, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/** Monthly / annual switch. */
@Composable
fun BillingToggle(isAnnual: Boolean, onToggle: (Boolean) -> Unit) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally)) {
        FilterChip(selected = !isAnnual, onClick = { onToggle(false) }, label = { Text("Monthly") })
        FilterChip(selected = isAnnual, onClick = { onToggle(true) }, label = { Text("Annual") })
    }
}

/** One plan: name, price for the chosen period, features, and select / current-plan action. */
@Composable
fun PlanCard(
    tier: SubscriptionTier,
    isAnnual: Boolean,
    monthlyPackage: SubscriptionPackage?,
    annualPackage: SubscriptionPackage?,
    isHighlighted: Boolean,
    isSelected: Boolean,
    currentTier: SubscriptionTier?,
    isCurrentPlan: Boolean,
    onSelect: () -> Unit,
    onManageClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val price = (if (isAnnual) annualPackage else monthlyPackage)?.priceString
    Card(
        modifier = modifier.fillMaxWidth().clickable(enabled = !isCurrentPlan, onClick = onSelect),
        border = when {
            isSelected -> BorderStroke(2.dp, MaterialTheme.colorScheme.primary)
            isHighlighted -> BorderStroke(1.dp, MaterialTheme.colorScheme.primary)
            else -> null
        },
        colors = CardDefaults.cardColors(),
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(tier.displayName, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            Text(tier.tagline, style = MaterialTheme.typography.bodySmall)
            Text(
                price?.let { if (isAnnual) "$it / year" else "$it / month" } ?: "Price shown in the mobile app",
                style = MaterialTheme.typography.titleMedium,
            )
            tier.features.forEach { feature ->
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Icon(Icons.Default.Check, contentDescription = null, modifier = Modifier.size(16.dp))
                    Text(feature, style = MaterialTheme.typography.bodySmall)
                }
            }
            if (isCurrentPlan) {
                OutlinedButton(onClick = onManageClick, modifier = Modifier.fillMaxWidth()) { Text("Current plan") }
            } else {
                Button(onClick = onSelect, modifier = Modifier.fillMaxWidth()) {
                    Text(if (currentTier == null) "Choose ${tier.displayName}" else "Switch to ${tier.displayName}")
                }
            }
        }
    }
}

/** Purchase bar for the selected plan; without a purchase action it shows why. */
@Composable
fun SubscribeBottomBar(
    tier: SubscriptionTier,
    isAnnual: Boolean,
    price: String?,
    isPurchasing: Boolean,
    unavailableLabel: String,
    onPurchase: (() -> Unit)?,
) {
    Surface(tonalElevation = 3.dp) {
        Row(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(tier.displayName, style = MaterialTheme.typography.titleMedium)
                Text(price?.let { if (isAnnual) "$it / year" else "$it / month" } ?: "", style = MaterialTheme.typography.bodySmall)
            }
            Button(onClick = { onPurchase?.invoke() }, enabled = onPurchase != null && !isPurchasing) {
                if (isPurchasing) CircularProgressIndicator(modifier = Modifier.size(18.dp))
                else Text(if (onPurchase != null) "Subscribe" else unavailableLabel)
            }
        }
    }
}

/** For chains that need more than Pro offers. */
@Composable
fun EnterpriseBanner() {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text("Running many locations?", style = MaterialTheme.typography.titleMedium)
            Text("Talk to us about an enterprise plan with custom limits and onboarding.", style = MaterialTheme.typography.bodySmall)
        }
    }
}
