/*
 * Renders the body of the customers screen as one scrolling list built from a CustomersUiState
 * snapshot. In order, it shows an optional suggestion card, the filter control, a header with the
 * count of visible customers, then a loading or empty-state item when one applies, and finally one
 * row per visible customer. It keeps no state of its own. User input leaves through the callbacks:
 * filter and dismiss events go out as CustomersAction values through onAction, a row tap passes
 * the customer id to onOpenCustomer, and the suggestion card passes its customer to
 * onSetUpRegularOrder.
 */
package com.garmenix.project.ui.screens.customers

import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.domain.models.supabase.CustomerDomain
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.ui.screens.customers.components.CustomersFilterComponent
import com.garmenix.project.ui.screens.customers.components.CustomersRowItem
import com.garmenix.project.ui.screens.customers.components.CustomersRegularSuggestionComponent
import com.garmenix.project.ui.theme.oraSemanticColors

@Composable
fun CustomersListSection(
    state: CustomersUiState,
    onAction: (CustomersAction) -> Unit,
    onOpenCustomer: (String) -> Unit,
    onSetUpRegularOrder: (CustomerDomain) -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = oraSemanticColors()
    // Read once per composition, so every row compares against the same instant; the value only
    // moves forward when this composable recomposes.
    val now = OraClock.now()

    LazyColumn(modifier = modifier) {
        // The suggestion item exists only while state.suggestion is non-null, so the items below
        // shift up when it goes away.
        state.suggestion?.let { suggestion ->
            item(key = "suggestion") {
                CustomersRegularSuggestionComponent(
                    suggestion = suggestion,
                    onTried = { onSetUpRegularOrder(suggestion) },
                    onDismiss = { onAction(CustomersAction.DismissSuggestion) },
                    modifier = Modifier.padding(
                        start = 16.dp, top = 12.dp, end = 16.dp
                    )
                )
            }
        }

        item(key = "filters") {
            CustomersFilterComponent(
                selected = state.filter,
                onSelect = { onAction(CustomersAction.SetFilter(it)) },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 12.dp)
            )
        }

        item(key = "header") {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = "SORTED BY TOTAL SPENT",
                    color = colors.muted,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Text(
                    text = "${state.visible.size} shown",
                    color = colors.muted,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
            HorizontalDivider(color = colors.divider)
        }

        when {
            // This when has no else branch, so a non-empty, non-loading list adds neither item.
            // Loading takes precedence over the empty message. The rows at the items call below
            // are emitted in every case, including while loading.
            state.isLoading -> item(key = "loading") { CustomersListLoading() }
            state.visible.isEmpty() -> item(key = "empty") {
                // The branches are checked in order: no customers at all, then a non-blank search,
                // then the current filter. For example, a query of "  ann " with nothing visible
                // yields: No customer matches "ann".
                val message = when {
                    state.summaries.isEmpty() ->
                        "No customers yet. Add one here, or pick \"New customer\" when you start selling."
                    state.query.isNotBlank() ->
                        "No customer matches \"${state.query.trim()}\"."
                    else ->
                        "No customers in ${state.filter.label.lowercase()} yet."
                }
                Text(
                    text = message,
                    modifier = Modifier.padding(16.dp),
                    color = colors.muted,
                    fontSize = 13.sp
                )
            }
        }

        items(
            items = state.visible,
            key = { summary -> summary.customer.customerId }
        ) { summary ->
            CustomersRowItem(
                summary = summary,
                now = now,
                isSelected = summary.customer.customerId == state.selectedCustomerId,
                onClick = { onOpenCustomer(summary.customer.customerId) },
            )
            HorizontalDivider(
                modifier = Modifier.padding(start = 70.dp),
                thickness = 1.dp,
                color = colors.divider
            )
        }
    }
}

@Composable
private fun CustomersListLoading() {
    Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}
