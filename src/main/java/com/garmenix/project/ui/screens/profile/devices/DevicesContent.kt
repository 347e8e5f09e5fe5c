/*
 * Builds the devices screen from a DevicesUiState snapshot and reports every user choice back as a
 * DevicesAction through onAction, holding no state itself. Owners get a tab row, and the selected
 * tab decides whether the list shows team sessions grouped by member or this account's own
 * sessions. A summary, any load error, and either a spinner or the session list follow, with a
 * fixed note at the end. Sign-out buttons emit Request actions rather than signing out directly,
 * and DevicesConfirmDialog is handed state.pendingConfirm on every composition.
 */
package com.garmenix.project.ui.screens.profile.devices

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Signed-in devices: this user's sessions, and for owners every team member's, each with a
 * remote sign-out.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DevicesContent(
    state: DevicesUiState,
    snackbarHostState: SnackbarHostState,
    onAction: (DevicesAction) -> Unit,
    onBackClick: () -> Unit,
) {
    // Placed before the Scaffold so the dialog is composed outside the scaffold's content and
    // follows pendingConfirm on each recomposition.
    DevicesConfirmDialog(confirm = state.pendingConfirm, onAction = onAction)
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Devices") },
                navigationIcon = {
                    IconButton(onClick = onBackClick) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                },
                actions = { TextButton(onClick = { onAction(DevicesAction.Refresh) }) { Text("Refresh") } },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.TopCenter) {
            LazyColumn(
                modifier = Modifier.widthIn(max = 760.dp).fillMaxWidth().padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                if (state.isOwner) {
                    item {
                        // The selected index is the enum ordinal, which matches the drawn order
                        // because the tabs are built from the same DevicesTab.entries.
                        TabRow(selectedTabIndex = state.tab.ordinal) {
                            DevicesTab.entries.forEach { tab ->
                                Tab(
                                    selected = tab == state.tab,
                                    onClick = { onAction(DevicesAction.SelectTab(tab)) },
                                    text = { Text(tab.label) },
                                )
                            }
                        }
                    }
                }
                // The team list is used only when the TEAM tab is selected and the user is an
                // owner; a non-owner whose tab is TEAM still sees their own sessions.
                val devices = if (state.tab == DevicesTab.TEAM && state.isOwner) state.teamDevices else state.myDevices
                // Stats come from the same list the body shows, so the summary matches the rows
                // below it.
                item { DevicesSummary(stats = devices.toStats(), isTeam = state.tab == DevicesTab.TEAM) }
                state.loadError?.let { error ->
                    item { Text(error, color = MaterialTheme.colorScheme.error) }
                }
                // While loading, the spinner replaces only the session rows; the tabs, summary and
                // error above still render.
                if (state.isLoading) {
                    item { Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) { CircularProgressIndicator() } }
                } else if (state.tab == DevicesTab.TEAM && state.isOwner) {
                    // groupBy keeps the order in which each user first appears, and every group
                    // has at least one session, so first() cannot fail.
                    devices.groupBy { it.userId }.forEach { (userId, sessions) ->
                        val memberName = sessions.first().memberName ?: "Team member"
                        // Headers use a "header-" prefix because LazyColumn keys must be unique
                        // across the whole list, and session rows are keyed by sessionId.
                        item(key = "header-$userId") {
                            // "Sign out all" is disabled while an action runs or when any of that
                            // member's sessions is the current device.
                            DevicesSectionHeader(
                                label = memberName,
                                tag = "${sessions.size}",
                                actionLabel = "Sign out all",
                                actionEnabled = !state.isWorking && sessions.none { it.isCurrent },
                                onAction = { onAction(DevicesAction.RequestSignOutMember(userId, memberName, sessions.size)) },
                            )
                        }
                        // Team rows get no per-device sign-out; a member's sessions are signed out
                        // only through their header.
                        items(sessions, key = { it.sessionId }) { device ->
                            DeviceTileItem(device = device, onSignOut = null)
                        }
                    }
                } else {
                    item {
                        // Enabled only when at least one non-current session exists; with just
                        // this device signed in it stays disabled.
                        DevicesSectionHeader(
                            label = "This account",
                            actionLabel = "Sign out others",
                            actionEnabled = !state.isWorking && devices.count { !it.isCurrent } > 0,
                            onAction = { onAction(DevicesAction.RequestSignOutOthers) },
                        )
                    }
                    // The current device, and every row while an action is running, get a null
                    // handler and so no sign-out button.
                    items(devices, key = { it.sessionId }) { device ->
                        DeviceTileItem(
                            device = device,
                            onSignOut = if (device.isCurrent || state.isWorking) null else {
                                { onAction(DevicesAction.RequestSignOutDevice(device)) }
                            },
                        )
                    }
                }
                // The note is shown on both tabs and during loading.
                item { DevicesNote("Signing a device out takes effect the next time it is online.") }
            }
        }
    }
}
