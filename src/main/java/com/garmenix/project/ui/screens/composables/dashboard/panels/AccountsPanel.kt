/*
 * Renders a clickable column with a wallet icon and an "Accounts" heading, a one-line description
 * and an "Open Accounts" link, and calls onAccountsClick when any part of it is tapped. It takes
 * no data and shows no figures, so the panel's text is always the same.
 */
package com.garmenix.project.ui.screens.composables.dashboard.panels

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** The Accounts half of the business performance card; a tap opens Accounts. */
@Composable
fun AccountsPanel(modifier: Modifier = Modifier, onAccountsClick: () -> Unit) {
    // clickable comes before padding, so the tap area and ripple cover the 16dp margin as well as
    // the content.
    Column(
        modifier = modifier.clickable(onClick = onAccountsClick).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // A null content description keeps the icons out of accessibility; the heading text
            // beside the icon is read instead.
            Icon(Icons.Default.AccountBalanceWallet, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
            Text("Accounts", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
        }
        Text(
            "Money in hand, profit and loss, and where your money went.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Open Accounts", style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.primary)
            // The arrow is decoration only; the tap is handled by the whole column, not by this
            // row.
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
        }
    }
}
