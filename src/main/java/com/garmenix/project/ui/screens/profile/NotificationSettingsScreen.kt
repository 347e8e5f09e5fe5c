/*
 * Builds the notification preferences screen. It reads preference state from one screen model and
 * subscription status from another, then passes both into stateless section composables. Each
 * section turns the preference flags into a list of NotificationItem toggles, and every toggle
 * sends a NotificationSettingsAction to the screen model's onAction. Low stock alerts are gated by
 * EntitlementUseCase, and a tap on that gated switch opens the subscription screen instead of
 * changing the preference. Snackbar events are handled one at a time: each is shown, then answered
 * with ConsumeEvent.
 */
package com.garmenix.project.ui.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.garmenix.project.domain.usecases.EntitlementUseCase
import com.garmenix.project.domain.usecases.GatedFeature
import com.garmenix.project.ui.screens.composables.common.BackButton
import com.garmenix.project.ui.screens.composables.common.OraSnackbarHost

/**
 * Voyager screen. It has no constructor arguments, so all its data comes from the Koin-provided
 * screen models inside Content.
 */
class NotificationSettingsScreen : Screen {

    /**
     * Wires state, events and navigation together, then hands plain values and callbacks to
     * NotificationSettingsContent so the layout code never touches the screen models directly.
     */
    @Composable
    override fun Content() {
        // currentOrThrow throws if no Voyager navigator is provided above this screen in the
        // composition.
        val navigator = LocalNavigator.currentOrThrow
        // Both screen models come from Koin through Voyager, so they keep their state across
        // recompositions of this screen.
        val screenModel = koinScreenModel<NotificationSettingsScreenModel>()
        val subscriptionScreenModel = koinScreenModel<SubscriptionScreenModel>()
        // collectAsState recomposes the screen whenever either model emits a new state.
        val uiState by screenModel.state.collectAsState()
        val subscriptionState by subscriptionScreenModel.state.collectAsState()
        // remember keeps one SnackbarHostState across recompositions, so a snackbar that is
        // showing is not lost when the state changes.
        val snackbarHostState = remember { SnackbarHostState() }

        // The effect is keyed on the event, so it restarts only when the event changes.
        // showSnackbar suspends until the snackbar is dismissed or times out, so ConsumeEvent is
        // sent only after the message has been seen. If a new event arrives first, the running
        // effect is cancelled and the earlier one is never consumed here.
        LaunchedEffect(uiState.event) {
            when (val event = uiState.event) {
                is NotificationSettingsEvent.ShowSnackbar -> {
                    snackbarHostState.showSnackbar(event.message)
                    screenModel.onAction(NotificationSettingsAction.ConsumeEvent)
                }
                // A null event means nothing is pending, so the effect does nothing.
                null -> Unit
            }
        }

        // Low stock alerts require the Growth plan
        val hasGrowthAccess = EntitlementUseCase.check(
            GatedFeature.LowStockAlerts,
            subscriptionState.status,
        ).isAllowed

        // Passes the plan name "Growth" so the subscription screen opens on the plan that unlocks
        // low stock alerts.
        val onLockedClick = { navigator.push(SubscriptionScreen("Growth")) }

        // The Scaffold's content padding reserves room for the top bar. It is passed down so the
        // settings column does not draw under the bar.
        Scaffold(
            topBar = {
                TopAppBar(
                    title = {},
                    navigationIcon = {
                        BackButton(onClick = { navigator.pop() })
                    },
                )
            },
            snackbarHost = { OraSnackbarHost(snackbarHostState) },
        ) { paddingValues ->
            NotificationSettingsContent(
                state = uiState,
                onAction = screenModel::onAction,
                paddingValues = paddingValues,
                hasGrowthAccess = hasGrowthAccess,
                onLockedClick = onLockedClick,
            )
        }
    }
}

/**
 * Stateless layout that takes all data and callbacks as parameters. This makes it usable without
 * screen models, for example with a hand-built state. Sections appear in a fixed order: orders,
 * inventory, reports, subscription.
 */
@Composable
fun NotificationSettingsContent(
    state: NotificationSettingsUiState,
    onAction: (NotificationSettingsAction) -> Unit,
    paddingValues: PaddingValues,
    hasGrowthAccess: Boolean,
    onLockedClick: () -> Unit
) {
    // The Scaffold insets are applied first and the 16dp margin second, then verticalScroll.
    // Because of this order, the margins stay fixed while the content inside them scrolls.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues)
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(24.dp)
    ) {
        NotificationSettingsOrdersSection(state, onAction)
        // Only the inventory section gets the entitlement flag and the locked-tap callback. Other
        // sections never show a lock.
        NotificationSettingsInventorySection(state, onAction, hasGrowthAccess, onLockedClick)
        NotificationSettingsReportsSection(state, onAction)
        NotificationSettingsSubscriptionSection(state, onAction)
        // Separates the preference cards from the footer note below.
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f))
        Text(
            text = "Notifications may be delayed or silenced by your device's Do Not Disturb settings. " +
                "In-app alerts are always delivered.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall
        )
        // Adds bottom room after the footer. It sits 24dp below the note because of the column's
        // spacedBy arrangement.
        Spacer(Modifier.height(8.dp))
    }
}

/**
 * Maps the orderCompletions and newOrders flags to two toggles. Each sends its own update action
 * with the new checked value.
 */
@Composable
fun NotificationSettingsOrdersSection(
    state: NotificationSettingsUiState,
    onAction: (NotificationSettingsAction) -> Unit
) {
    NotificationSection(
        title = "Orders",
        items = listOf(
            NotificationItem(
                title = "Order Completions",
                description = "Get notified when orders are completed",
                isEnabled = state.preferences.orderCompletions,
                onToggle = { onAction(NotificationSettingsAction.UpdateOrderCompletions(it)) }
            ),
            NotificationItem(
                title = "New Orders",
                description = "Get notified when new orders arrive",
                isEnabled = state.preferences.newOrders,
                onToggle = { onAction(NotificationSettingsAction.UpdateNewOrders(it)) }
            )
        )
    )
}

/**
 * The low stock item is marked locked when the plan lacks Growth access. Its onLockedClick then
 * replaces onToggle for taps on the switch, while reorder reminders stay ungated.
 */
@Composable
fun NotificationSettingsInventorySection(
    state: NotificationSettingsUiState,
    onAction: (NotificationSettingsAction) -> Unit,
    hasGrowthAccess: Boolean,
    onLockedClick: () -> Unit
) {
    NotificationSection(
        title = "Inventory",
        items = listOf(
            NotificationItem(
                title = "Low Stock Alerts",
                description = "Get notified when stock is running low",
                isEnabled = state.preferences.lowStockAlerts,
                locked = !hasGrowthAccess,
                onLockedClick = onLockedClick,
                onToggle = { onAction(NotificationSettingsAction.UpdateLowStockAlerts(it)) }
            ),
            NotificationItem(
                title = "Reorder Reminders",
                description = "Get reminded when it's time to reorder",
                isEnabled = state.preferences.reorderReminders,
                onToggle = { onAction(NotificationSettingsAction.UpdateReorderReminders(it)) }
            )
        )
    )
}

/**
 * Maps dailySummary and goodMorningGreeting to two toggles in the reports card.
 */
@Composable
fun NotificationSettingsReportsSection(
    state: NotificationSettingsUiState,
    onAction: (NotificationSettingsAction) -> Unit
) {
    NotificationSection(
        title = "Reports & Activity",
        items = listOf(
            NotificationItem(
                title = "Daily Summary",
                description = "Receive daily business summary",
                isEnabled = state.preferences.dailySummary,
                onToggle = { onAction(NotificationSettingsAction.UpdateDailySummary(it)) }
            ),
            NotificationItem(
                title = "Good Morning Greeting",
                description = "An occasional encouraging message, a few times a week",
                isEnabled = state.preferences.goodMorningGreeting,
                onToggle = { onAction(NotificationSettingsAction.UpdateGoodMorningGreeting(it)) }
            )
        )
    )
}

/**
 * A single-item card, so its bulk button toggles only subscriptionAlerts.
 */
@Composable
fun NotificationSettingsSubscriptionSection(
    state: NotificationSettingsUiState,
    onAction: (NotificationSettingsAction) -> Unit
) {
    NotificationSection(
        title = "Subscription",
        items = listOf(
            NotificationItem(
                title = "Subscription Alerts",
                description = "Get notified when your trial or subscription is expiring or renews",
                isEnabled = state.preferences.subscriptionAlerts,
                onToggle = { onAction(NotificationSettingsAction.UpdateSubscriptionAlerts(it)) }
            )
        )
    )
}

/**
 * Draws one card with a title, a bulk enable/disable button and the given items, separated by
 * dividers.
 */
@Composable
fun NotificationSection(
    title: String,
    items: List<NotificationItem>
) {
    // All items must be on for this to be true. Example: one item on and one off gives false, so
    // the button reads "Enable all" and calls onToggle(true) on both. An empty list gives true.
    val allEnabled = items.all { it.isEnabled }
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .padding(top = 12.dp, bottom = 8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    title,
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
                // The bulk button calls each item's onToggle in list order, once per item. The
                // screen model therefore receives one update action per item, not a single
                // combined action.
                TextButton(onClick = { items.forEach { it.onToggle(!allEnabled) } }) {
                    Text(
                        if (allEnabled) "Disable all" else "Enable all",
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
            // The index is used only to decide where dividers go.
            items.forEachIndexed { index, item ->
                NotificationSettingItem(
                    title = item.title,
                    description = item.description,
                    isEnabled = item.isEnabled,
                    locked = item.locked,
                    onLockedClick = item.onLockedClick,
                    onToggle = item.onToggle
                )
                // With two items, a divider is drawn after index 0 only, so no line appears under
                // the last row.
                if (index < items.lastIndex) {
                    HorizontalDivider(
                        modifier = Modifier.padding(vertical = 2.dp),
                        color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.35f)
                    )
                }
            }
        }
    }
}

/**
 * A single setting row: title, description and an optional lock hint on the left, with a switch on
 * the right. locked and onLockedClick have defaults, so ungated items can leave them out.
 */
@Composable
fun NotificationSettingItem(
    title: String,
    description: String,
    isEnabled: Boolean,
    locked: Boolean = false,
    onLockedClick: () -> Unit = {},
    onToggle: (Boolean) -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text column all the width the switch does not use, which keeps the
        // switch at the trailing edge even with long descriptions.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyLarge)
            Text(
                description,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            // The lock hint appears only for gated rows, under the description.
            if (locked) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // contentDescription is null because the "Growth plan required" text next to
                    // the icon already carries the meaning.
                    Icon(
                        imageVector = Icons.Default.Lock,
                        contentDescription = null,
                        modifier = Modifier
                            .size(14.dp)
                            .padding(end = 4.dp),
                        tint = MaterialTheme.colorScheme.primary
                    )
                    Text(
                        "Growth plan required",
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        }
        // A locked row always shows the switch as off, even if the stored preference is true,
        // because checked requires both isEnabled and not locked.
        Switch(
            checked = isEnabled && !locked,
            // Locked items route taps to the upgrade prompt instead of toggling
            onCheckedChange = { checked ->
                if (locked) onLockedClick() else onToggle(checked)
            }
        )
    }
}
