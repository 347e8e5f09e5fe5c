/*
 * Renders the customers screen from a CustomersUiState, handing MoneyAdaptiveLayout a phone layout
 * for its compact slot and a desktop layout for its wide slot. Both layouts show the same list
 * section and send user intents as CustomersAction values through callbacks.onAction, so the
 * screen keeps no state of its own beyond the profile panel's scroll position. The phone layout
 * toggles an inline search field and floats an add button over the list. The desktop layout always
 * shows search and opens a profile side panel, fed by a separate CustomerProfileUiState, while a
 * customer is selected.
 */
package com.garmenix.project.ui.screens.customers

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.ui.screens.composables.common.DesktopActionButton
import com.garmenix.project.ui.screens.composables.common.DesktopCard
import com.garmenix.project.ui.screens.composables.common.DesktopSidePanel
import com.garmenix.project.ui.screens.composables.common.DesktopTopBar
import com.garmenix.project.ui.screens.composables.common.MoneyAdaptiveLayout
import com.garmenix.project.ui.screens.composables.common.MoneyTopBar
import com.garmenix.project.ui.screens.composables.common.SearchFieldComponent
import com.garmenix.project.ui.screens.customers.profile.CustomerProfileContent
import com.garmenix.project.ui.screens.customers.profile.CustomerProfileUiState
import com.garmenix.project.ui.theme.oraSemanticColors

@Composable
internal fun CustomersContent(
    state: CustomersUiState,
    profileState: CustomerProfileUiState,
    callbacks: CustomersCallbacks,
) {
    // Only the wide slot receives profileState, so the compact layout never shows a profile inline
    // and relies on callbacks.onOpenCustomer from the list instead.
    MoneyAdaptiveLayout(
        compact = {
            CustomersPhoneContent(state = state, callbacks = callbacks)
        },
        wide = {
            CustomersDesktopContent(
                state = state,
                profileState = profileState,
                callbacks = callbacks,
            )
        },
    )
}

/**
 * Pluralises each count on its own, so 1 summary and 3 regulars gives "1 customer · 3 regulars",
 * and empty state gives "0 customers · 0 regulars".
 */
internal fun CustomersUiState.subtitle(): String =
    "${summaries.size} ${if (summaries.size == 1) "customer" else "customers"} · $regularCount ${if (regularCount == 1) "regular" else "regulars"}"

@Composable
private fun CustomersPhoneContent(
    state: CustomersUiState,
    callbacks: CustomersCallbacks,
) {
    val colors = oraSemanticColors()
    Box(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize()) {
            MoneyTopBar(
                title = "Customers",
                subtitle = state.subtitle(),
                onBack = callbacks.onBack,
            ) {
                // The close button only dispatches SetSearching(false), so whatever happens to the
                // typed query is left to the handler of that action.
                if (state.isSearching) {
                    SearchFieldComponent(
                        value = state.query,
                        onValueChange = { callbacks.onAction(CustomersAction.SetQuery(it)) },
                        modifier = Modifier.widthIn(max = 240.dp),
                        placeholder = "Name or phone",
                    )
                    IconButton(onClick = { callbacks.onAction(CustomersAction.SetSearching(false)) }) {
                        Icon(Icons.Default.Close, contentDescription = "Close search", tint = colors.accent)
                    }
                } else {
                    IconButton(onClick = { callbacks.onAction(CustomersAction.SetSearching(true)) }) {
                        Icon(Icons.Default.Search, contentDescription = "Search customers", tint = colors.accent)
                    }
                }
            }
            // weight(1f) lets the list card take all the height left below the top bar, which is
            // why it must sit directly in the Column.
            Surface(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 16.dp),
                shape = RoundedCornerShape(24.dp),
                color = colors.card,
                border = BorderStroke(1.dp, colors.cardBorder),
            ) {
                // The same list section and callbacks are used in the desktop card, so list
                // behaviour changes apply to both layouts.
                CustomersListSection(
                    state = state,
                    onAction = callbacks.onAction,
                    onOpenCustomer = callbacks.onOpenCustomer,
                    onSetUpRegularOrder = callbacks.onSetUpRegularOrder,
                    modifier = Modifier.fillMaxSize(),
                )
            }
        }
        // Declared after the Column inside the Box, so it is drawn on top of the list, pinned 24dp
        // from the bottom-end corner. It dispatches the same StartAdd action as the desktop "Add
        // customer" button.
        FloatingActionButton(
            onClick = { callbacks.onAction(CustomersAction.StartAdd) },
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(24.dp),
            containerColor = colors.accent,
            contentColor = colors.onAccent,
        ) {
            Icon(Icons.Default.Add, contentDescription = "Add customer")
        }
    }
}

@Composable
private fun CustomersDesktopContent(
    state: CustomersUiState,
    profileState: CustomerProfileUiState,
    callbacks: CustomersCallbacks,
) {
    Column(modifier = Modifier.fillMaxSize()) {
        // Unlike the phone bar, search is always visible here and has no isSearching check, but
        // typing still goes through SetQuery.
        DesktopTopBar(
            title = "Customers",
            subtitle = state.subtitle(),
            onBack = callbacks.onBack,
            actions = {
                SearchFieldComponent(
                    value = state.query,
                    onValueChange = { callbacks.onAction(CustomersAction.SetQuery(it)) },
                    modifier = Modifier
                        .width(280.dp)
                        .padding(end = 12.dp),
                    placeholder = "Search name or phone",
                )
                DesktopActionButton(
                    title = "Add customer",
                    primary = true,
                    onClick = { callbacks.onAction(CustomersAction.StartAdd) },
                )
            },
        )
        // With the panel open, the list gets the row's width minus 64dp padding, the 420dp panel
        // and the 20dp gap; a 1280dp row leaves 776dp for the list.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 32.dp, top = 24.dp, end = 32.dp, bottom = 32.dp),
            horizontalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            DesktopCard(Modifier.weight(1f).fillMaxHeight(), 0.dp) {
                CustomersListSection(
                    state = state,
                    onAction = callbacks.onAction,
                    onOpenCustomer = callbacks.onOpenCustomer,
                    onSetUpRegularOrder = callbacks.onSetUpRegularOrder,
                    modifier = Modifier.fillMaxSize(),
                )
            }
            // The panel exists only while selectedCustomerId is non-null. Its close button
            // dispatches Select(null), so the panel disappears only once the state reflects that
            // selection.
            if (state.selectedCustomerId != null) {
                DesktopSidePanel(
                    onClose = { callbacks.onAction(CustomersAction.Select(null)) },
                    modifier = Modifier.width(420.dp).fillMaxHeight(),
                ) {
                    // now is read from OraClock each time this panel recomposes, not held across
                    // recompositions. Because padding comes after verticalScroll, the padding sits
                    // inside the scrolling content and scrolls with it.
                    CustomerProfileContent(
                        state = profileState,
                        now = OraClock.now(),
                        onAction = callbacks.onProfileAction,
                        onOpenLink = callbacks.onOpenLink,
                        onStartRegularOrder = callbacks.onStartRegularOrder,
                        onEditRegularOrder = callbacks.onEditRegularOrder,
                        // Scrolls as a whole, as the narrow route's profile screen does.
                        modifier = Modifier.verticalScroll(rememberScrollState())
                            .padding(start = 22.dp, top = 8.dp, end = 22.dp, bottom = 22.dp),
                    )
                }
            }
        }
    }
}
