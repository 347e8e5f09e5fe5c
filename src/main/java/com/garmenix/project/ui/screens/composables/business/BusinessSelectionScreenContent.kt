/*
 * Shows the businesses the user can switch into, choosing one of three layouts from
 * BusinessUiState: a spinner, an empty-list message with retry and log-out, or a card list. The
 * checks run in order, so loading or an in-progress switch hides everything else. The list shows
 * whenever businesses exist, even with a connection issue. Taps go out through onSwitchBusiness,
 * onTryAgain and onLogOut, and logos are looked up by businessId in storeLogos.
 */
package com.garmenix.project.ui.screens.composables.business

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.ui.screens.business.BusinessUiState
import com.garmenix.project.ui.screens.composables.common.StoreLogoAvatar

/**
 * The business picker: one row per business, or the loading, connection-issue and empty states.
 */
@Composable
fun BusinessSelectionScreenContent(
    onSwitchBusiness: (BusinessDomain) -> Unit,
    onTryAgain: () -> Unit,
    onLogOut: () -> Unit,
    state: BusinessUiState,
    storeLogos: Map<String, String>,
) {
    Box(modifier = Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
        when {
            // Checked first, so the list disappears while a switch is in progress and no second
            // business can be tapped mid-switch.
            state.isLoading || state.businessSwitchInProgress -> CircularProgressIndicator()
            state.businesses.isEmpty() -> Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(
                    text = when {
                        // Message precedence is connection issue, then errorMessage, then the
                        // plain no-business text. With both a connection issue and an error, only
                        // the connection text shows.
                        state.connectionIssue -> "Can't reach Ora right now. Check your connection."
                        state.errorMessage != null -> state.errorMessage
                        else -> "No business found for this account."
                    },
                    style = MaterialTheme.typography.bodyLarge,
                )
                Button(onClick = onTryAgain) { Text("Try again") }
                TextButton(onClick = onLogOut) { Text("Log out") }
            }
            else -> Column(
                modifier = Modifier.widthIn(max = 560.dp).fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text("Choose a business", style = MaterialTheme.typography.headlineSmall)
                // A connection issue with a non-empty list means the rows are saved data, so only
                // this caption is added above them.
                if (state.connectionIssue) {
                    Text("Offline: showing saved businesses.", style = MaterialTheme.typography.bodySmall)
                }
                LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Rows are keyed by businessId so they keep their identity when the list
                    // changes. LazyColumn requires these keys to be unique within the list.
                    items(state.businesses, key = { it.businessId }) { business ->
                        Card(modifier = Modifier.fillMaxWidth().clickable { onSwitchBusiness(business) }) {
                            Row(
                                modifier = Modifier.padding(16.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(12.dp),
                            ) {
                                // A business missing from storeLogos passes a null logoUrl along
                                // with its name.
                                StoreLogoAvatar(name = business.name, logoUrl = storeLogos[business.businessId], size = 40.dp)
                                Column {
                                    Text(business.name, style = MaterialTheme.typography.titleMedium)
                                    // The role line is drawn only when the membership has a role
                                    // name.
                                    business.membershipRoleName?.let {
                                        Text(it, style = MaterialTheme.typography.bodySmall)
                                    }
                                }
                            }
                        }
                    }
                }
                TextButton(onClick = onLogOut) { Text("Log out") }
            }
        }
    }
}
