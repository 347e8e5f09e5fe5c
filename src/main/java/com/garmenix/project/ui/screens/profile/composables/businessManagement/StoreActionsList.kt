/*
 * Renders one store's actions as a column of tappable rows, each built with TeamActionItem and
 * wired straight to a callback from the StoreCallbacks bundle. Row order is fixed: edit, M-Pesa,
 * team, then settings.
 */
package com.garmenix.project.ui.screens.profile.composables.businessManagement

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.ui.screens.team.composables.TeamActionItem

/** Flat list of store actions; always includes edit + M-Pesa, team and settings only when their callbacks are set. */
@Composable
fun StoreActionsList(store: BusinessDomain, callbacks: StoreCallbacks) {
    // Rows sit 8dp apart and align to the start edge; when both optional callbacks are null the
    // column holds just two rows.
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        TeamActionItem(
            icon = Icons.Default.Edit,
            title = "Edit store details",
            subtitle = "Name, phone, address and invoice email",
            onClick = callbacks.onEdit
        )
        // This subtitle is the only text taken from the store itself, read from
        // mpesaStatus(store).detail each time this composable runs, so it follows the store's
        // current data.
        TeamActionItem(
            icon = Icons.Default.PhoneAndroid,
            title = "M-Pesa",
            subtitle = mpesaStatus(store).detail,
            onClick = callbacks.onMpesa
        )
        // A null callback skips the row entirely, leaving no disabled placeholder in its place.
        callbacks.onManageTeam?.let { onManageTeam ->
            TeamActionItem(
                icon = Icons.Default.Groups,
                title = "Team",
                subtitle = "Who can sign in to this store",
                onClick = onManageTeam
            )
        }
        callbacks.onStoreSettings?.let { onStoreSettings ->
            TeamActionItem(
                icon = Icons.Default.Receipt,
                title = "Receipts and store settings",
                subtitle = "Receipt footer, colours, printer",
                onClick = onStoreSettings
            )
        }
    }
}
