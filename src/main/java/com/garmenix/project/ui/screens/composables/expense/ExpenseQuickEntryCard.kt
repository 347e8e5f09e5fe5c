/*
 * A stateless quick-entry form for an expense. Every value comes from the caller, including
 * whether the payment dropdown is open, and each edit goes back through a callback. Errors appear
 * only after the caller sets hasError, and then only on parts still empty: the name, the amount
 * and the payment method. The caller supplies the focus requesters, so it can move focus to the
 * name or amount field. The frequency chips and end-date controls appear only while the Repeats
 * switch is on.
 */
package com.garmenix.project.ui.screens.composables.expense

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.outlined.CalendarToday
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.domain.models.supabase.inventory.RecurrenceFrequency
import com.garmenix.project.ui.theme.FormTokens
import kotlinx.datetime.LocalDate

/**
 * The required part of the quick expense form: name, amount, date, how it was paid and whether it
 * repeats. Fields left empty show as errors once [hasError] is set.
 */
@Composable
fun ExpenseQuickEntryCard(
    name: String,
    onNameChange: (String) -> Unit,
    amount: String,
    onAmountChange: (String) -> Unit,
    expenseDate: LocalDate,
    today: LocalDate,
    onDateClick: () -> Unit,
    selectedPaymentMethod: PaymentMethod?,
    paymentMethodExpanded: Boolean,
    onPaymentMethodExpandedChange: (Boolean) -> Unit,
    onPaymentMethodSelected: (PaymentMethod) -> Unit,
    hasError: Boolean,
    fieldColors: TextFieldColors,
    nameFocusRequester: FocusRequester,
    amountFocusRequester: FocusRequester,
    isRecurring: Boolean,
    onRecurringChange: (Boolean) -> Unit,
    recurrenceFrequency: RecurrenceFrequency,
    onFrequencyChange: (RecurrenceFrequency) -> Unit,
    recurrenceEndDate: LocalDate?,
    onEndDateClick: () -> Unit,
    onClearEndDate: () -> Unit,
) {
    // The children are laid out top to bottom: name, amount, a date and payment row, the payment
    // error, the Repeats switch, and then the recurrence options.
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // ImeAction.Next makes the keyboard's action key move focus on from the name field instead
        // of closing the keyboard.
        OutlinedTextField(
            value = name,
            onValueChange = onNameChange,
            modifier = Modifier.fillMaxWidth().focusRequester(nameFocusRequester),
            label = { Text("What was it for?") },
            isError = hasError && name.isBlank(),
            singleLine = true,
            shape = FormTokens.inputShape,
            colors = fieldColors,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
        )
        // Every keystroke is filtered to digits and dots before it reaches the caller, so typing
        // "12a.5" reports "12.5". The field is flagged only while the text is blank.
        OutlinedTextField(
            value = amount,
            onValueChange = { text -> onAmountChange(text.filter { it.isDigit() || it == '.' }) },
            modifier = Modifier.fillMaxWidth().focusRequester(amountFocusRequester),
            label = { Text("Amount") },
            prefix = { Text("KSh ") },
            isError = hasError && amount.isBlank(),
            singleLine = true,
            shape = FormTokens.inputShape,
            colors = fieldColors,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        )
        // The date button and the payment button each take half the row through equal weights.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedButton(onClick = onDateClick, modifier = Modifier.weight(1f)) {
                Icon(Icons.Outlined.CalendarToday, contentDescription = null)
                // The button shows "Today" when the date equals today and otherwise LocalDate's
                // year-month-day text. The two leading spaces separate the label from the calendar
                // icon.
                Text(if (expenseDate == today) "  Today" else "  $expenseDate")
            }
            // The Box anchors the DropdownMenu to the payment button so the menu opens under it.
            Box(Modifier.weight(1f)) {
                // The click only asks the caller to open the menu. The menu shows once the caller
                // passes paymentMethodExpanded as true.
                OutlinedButton(onClick = { onPaymentMethodExpandedChange(true) }, modifier = Modifier.fillMaxWidth()) {
                    Text(selectedPaymentMethod?.label() ?: "Paid with")
                    Icon(Icons.Default.ArrowDropDown, contentDescription = null)
                }
                // Only CASH and M_PESA are offered. Picking one reports only the method, so
                // closing the menu is left to the caller through paymentMethodExpanded.
                DropdownMenu(expanded = paymentMethodExpanded, onDismissRequest = { onPaymentMethodExpandedChange(false) }) {
                    listOf(PaymentMethod.CASH, PaymentMethod.M_PESA).forEach { method ->
                        DropdownMenuItem(text = { Text(method.label()) }, onClick = { onPaymentMethodSelected(method) })
                    }
                }
            }
        }
        // The missing payment method has no field to mark as an error, so a plain line of text
        // tells the user instead.
        if (hasError && selectedPaymentMethod == null) Text("Choose how it was paid")
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Repeats", modifier = Modifier.weight(1f))
            // The switch reports its new value through onRecurringChange. The recurrence block
            // below follows whatever isRecurring the caller passes back.
            Switch(checked = isRecurring, onCheckedChange = onRecurringChange)
        }
        // The frequency and end-date controls exist only while the expense repeats.
        if (isRecurring) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // There is one chip per RecurrenceFrequency entry, in declaration order. The chip
                // equal to recurrenceFrequency is drawn as selected.
                RecurrenceFrequency.entries.forEach { frequency ->
                    FilterChip(
                        selected = frequency == recurrenceFrequency,
                        onClick = { onFrequencyChange(frequency) },
                        label = { Text(frequency.label) },
                    )
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // This button shows "Ends" followed by the chosen date, or a prompt when there is
                // none. Either way it opens the end-date picker through onEndDateClick.
                TextButton(onClick = onEndDateClick) { Text(recurrenceEndDate?.let { "Ends $it" } ?: "Set an end date") }
                // Clearing the end date is offered only once one is set.
                if (recurrenceEndDate != null) TextButton(onClick = onClearEndDate) { Text("No end date") }
            }
        }
    }
}

/**
 * M_PESA needs its own case because the general rule would produce "M pesa": "M_PESA" becomes
 * "m_pesa", then "M_pesa", then "M pesa". CASH goes through the same steps to become "Cash".
 */
private fun PaymentMethod.label(): String = when (this) {
    PaymentMethod.M_PESA -> "M-Pesa"
    else -> name.lowercase().replaceFirstChar { it.uppercase() }.replace('_', ' ')
}
