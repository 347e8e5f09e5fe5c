/*
 * A single-day picker dialog built on the Material 3 DatePicker. It converts between kotlinx
 * LocalDate and the UTC-midnight millisecond values the picker works in, using whole days since
 * the epoch.
 */
package com.garmenix.project.ui.screens.composables.expense

import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kotlinx.datetime.LocalDate

/**
 * This is the number of milliseconds in one day, 24 × 60 × 60 × 1000, used to convert between
 * epoch days and epoch milliseconds.
 */
private const val DAY_MS = 86_400_000L

/**
 * Picks one day, starting on [selectedDate]; only days that pass [dateValidator] can be chosen.
 * "OK" hands the day to [onDateSelected].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SingleDatePickerDialog(
    selectedDate: LocalDate?,
    dateValidator: (LocalDate) -> Boolean = { true },
    onDismiss: () -> Unit,
    onDateSelected: (LocalDate) -> Unit,
) {
    // The picker asks about each day in UTC milliseconds. Integer division by DAY_MS turns them
    // into epoch days, so 3 × 86,400,000 + 5 maps to epoch day 3, and the result is then passed to
    // dateValidator. The object is rebuilt whenever a different validator instance arrives.
    val selectable = remember(dateValidator) {
        object : SelectableDates {
            override fun isSelectableDate(utcTimeMillis: Long): Boolean =
                dateValidator(LocalDate.fromEpochDays((utcTimeMillis / DAY_MS).toInt()))
        }
    }
    // Epoch days times DAY_MS gives that day's UTC midnight, the form the picker expects. The
    // initial selection only seeds the state when it is first created.
    val state = rememberDatePickerState(
        initialSelectedDateMillis = selectedDate?.let { it.toEpochDays().toLong() * DAY_MS },
        selectableDates = selectable,
    )
    // The OK button stays disabled until a day is picked. It only reports the day, so closing the
    // dialog is left to the caller.
    val picked = state.selectedDateMillis
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = { picked?.let { onDateSelected(LocalDate.fromEpochDays((it / DAY_MS).toInt())) } },
                enabled = picked != null,
            ) { Text("OK") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    ) {
        // The picker shares its state with the OK button, which reads the chosen day from
        // state.selectedDateMillis.
        DatePicker(state = state)
    }
}
