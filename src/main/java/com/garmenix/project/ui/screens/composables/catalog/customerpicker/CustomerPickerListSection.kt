package com.garmenix.project.ui.screens.composables.catalog.customerpicker

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.domain.models.supabase.CustomerDomain
import com.garmenix.project.ui.screens.catalog.customerpicker.CustomerPickerAction
import com.garmenix.project.ui.screens.catalog.customerpicker.CustomerPickerMode
import com.garmenix.project.ui.screens.catalog.customerpicker.CustomerPickerUiState
import com.garmenix.project.ui.screens.composables.common.SearchFieldComponent
import com.garmenix.project.ui.theme.oraSemanticColors

/**
 * Searchable "pick a customer" list: a search field on top, then the matching customers (tap selects
 * one), and — always last — a "New customer" row (or "Add "<search>" as a new customer" once
 * something is typed). With no matches it reads "No customers yet. Add your first one below." or
 * "No one matches "<search>".".
 *
 * Used by both picker modes; in [CustomerPickerMode.START] regular customers also get a
 * "use usual items" action.
 */
@Composable
fun CustomerPickerListSection(
    state: CustomerPickerUiState,
    regularCustomerIds: Set<String>,
    onAction: (CustomerPickerAction) -> Unit,
) {
    val colors = oraSemanticColors()
    // The trimmed query only drives the empty-state text and the new-customer label. The search
    // field still gets the raw query, so typing is never altered. A blank query such as "   "
    // counts as empty here.
    val query = state.query.trim()

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = colors.card,
        border = BorderStroke(1.dp, colors.cardBorder),
    ) {
        Column {
            // Compact 44 dp search field inside the card.
            SearchFieldComponent(
                value = state.query,
                onValueChange = remember(onAction) { { onAction(CustomerPickerAction.QueryChanged(it)) } },
                modifier = Modifier.fillMaxWidth().padding(8.dp),
                placeholder = "Search name or phone",
                shape = RoundedCornerShape(12.dp),
                height = 44.dp,
            )

            // Matching customers: tap selects them.
            for (customer in state.matches) {
                // The divider goes above each row, which also separates the first match from the
                // search field. The last match gets no divider of its own, because the
                // new-customer row adds one.
                HorizontalDivider(color = colors.divider)
                // Selection is matched by customerId rather than object equality, so a different
                // instance of the same customer still shows as selected.
                val isSelected = customer.customerId == state.selected?.customerId
                CustomerPickerMatchItem(
                    customer = customer,
                    isSelected = isSelected,
                    onSelect = remember(onAction, customer) {
                        { onAction(CustomerPickerAction.Select(customer)) }
                    },
                    // Only the order-START picker offers "use usual items", and only for regular
                    // customers; otherwise null.
                    onSelectWithUsualItems = if (state.mode == CustomerPickerMode.START &&
                        customer.customerId in regularCustomerIds
                    ) {
                        // Keyed on onAction and customer, so each row keeps the same lambda across
                        // recompositions. It changes only when that customer or the handler
                        // changes.
                        remember(onAction, customer) {
                            { onAction(CustomerPickerAction.SelectWithUsualItems(customer)) }
                        }
                    } else {
                        null
                    },
                )
            }
            if (state.matches.isEmpty()) {
                HorizontalDivider(color = colors.divider)
                Text(
                    text = if (query.isEmpty()) {
                        "No customers yet. Add your first one below."
                    } else {
                        "No one matches \"$query\"."
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 14.dp, vertical = 14.dp),
                    color = colors.muted,
                    fontSize = 13.sp,
                )
            }

            // Always last: starts adding a new customer.
            HorizontalDivider(color = colors.divider)
            // Quotes the trimmed query. For example, " Sam " becomes: Add "Sam" as a new customer.
            CustomerPickerListRowComponent(
                label = if (query.isEmpty()) {
                    "New customer"
                } else {
                    "Add \"$query\" as a new customer"
                },
                color = colors.accent,
                onClick = remember(onAction) { { onAction(CustomerPickerAction.StartNewCustomer) } },
                showAddIcon = true,
            )
        }
    }
}

/** A full-width clickable text row of the picker list, at least 48 dp tall. */
@Composable
fun CustomerPickerListRowComponent(
    label: String,
    color: Color,
    onClick: () -> Unit,
    showAddIcon: Boolean = false,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp) // minimum touch target
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (showAddIcon) {
            // No content description, because the label text next to the icon already says what
            // the row does.
            Icon(Icons.Default.Add, contentDescription = null, tint = color)
        }
        Text(
            text = label,
            color = color,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
