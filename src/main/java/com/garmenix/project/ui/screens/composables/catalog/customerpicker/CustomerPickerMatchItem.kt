/*
 * Draws a customer as a clickable full-width row: a name-and-phone column that fills the spare
 * width, then an optional "Usual items" button, then a check icon when the customer is selected.
 * The second function takes a single tap handler, passes it on as onSelect and leaves out the
 * usual-items action. Which overload a call reaches follows from its named arguments, onClick or
 * onSelect.
 */
package com.garmenix.project.ui.screens.composables.catalog.customerpicker

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.domain.models.supabase.CustomerDomain
import com.garmenix.project.ui.theme.oraSemanticColors

/**
 * One matching customer in a picker list: name and phone, a check when selected, and, when
 * [onSelectWithUsualItems] is given, a "Usual items" action beside it.
 */
@Composable
fun CustomerPickerMatchItem(
    customer: CustomerDomain,
    isSelected: Boolean,
    onSelect: () -> Unit,
    onSelectWithUsualItems: (() -> Unit)? = null,
) {
    val colors = oraSemanticColors()
    // The whole row, padding included, is the tap target for onSelect.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onSelect)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Column(modifier = Modifier.weight(1f)) {
            // A blank name falls back to the phone, so the main text is empty only when both
            // fields are blank. The selected customer is shown in semibold.
            Text(
                text = customer.fullName.ifBlank { customer.phone },
                color = colors.text,
                fontSize = 15.sp,
                fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                maxLines = 1,
            )
            // The phone gets its own line only when a name is also present. With a blank name the
            // phone is already the main text and would otherwise appear twice.
            if (customer.phone.isNotBlank() && customer.fullName.isNotBlank()) {
                Text(text = customer.phone, color = colors.caption, fontSize = 12.sp, maxLines = 1)
            }
        }
        // The button handles its own taps, so pressing it calls onSelectWithUsualItems and not the
        // row's onSelect.
        if (onSelectWithUsualItems != null) {
            TextButton(onClick = onSelectWithUsualItems) { Text("Usual items") }
        }
        if (isSelected) {
            Icon(Icons.Filled.Check, contentDescription = "Selected", tint = colors.accent)
        }
    }
}

/** The same row where a tap is the only action. */
@Composable
fun CustomerPickerMatchItem(
    customer: CustomerDomain,
    isSelected: Boolean,
    onClick: () -> Unit,
) = CustomerPickerMatchItem(customer = customer, isSelected = isSelected, onSelect = onClick, onSelectWithUsualItems = null)
