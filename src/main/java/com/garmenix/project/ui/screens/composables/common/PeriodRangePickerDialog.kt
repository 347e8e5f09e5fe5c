/*
 * Shows a Material 3 date range picker in a dialog and turns the chosen range into a
 * PeriodSelection.Custom. Dates move between LocalDate and the picker's UTC-midnight millisecond
 * values through the two private helpers, which use the same day length in both directions.
 * Selectable days run from cutoff to today, and the initial range comes from resolving
 * initialSelection against today.
 */
package com.garmenix.project.ui.screens.composables.common

import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DateRangePicker
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDateRangePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.garmenix.project.domain.models.PeriodSelection
import com.garmenix.project.domain.utils.PeriodResolver
import kotlinx.datetime.LocalDate

private const val DAY_MS = 86_400_000L

/**
 * Multiplying the epoch day by the milliseconds in a day gives UTC midnight; for example, epoch
 * day 1 becomes 86,400,000.
 */
private fun LocalDate.toUtcMillis(): Long = toEpochDays().toLong() * DAY_MS

/**
 * Integer division drops the time of day, so every value from 86,400,000 to 172,799,999 gives
 * epoch day 1.
 */
private fun utcMillisToDate(millis: Long): LocalDate = LocalDate.fromEpochDays((millis / DAY_MS).toInt())

/**
 * Picks a custom range between [cutoff] (the plan's earliest day, null for no limit) and [today].
 * The picker starts on [initialSelection]'s range when one is given.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PeriodRangePickerDialog(
    initialSelection: PeriodSelection?,
    today: LocalDate,
    cutoff: LocalDate?,
    onConfirm: (PeriodSelection) -> Unit,
    onDismiss: () -> Unit,
) {
    // remember is keyed on both inputs, so the range is resolved again only when the selection or
    // today changes. A null selection opens the picker with nothing chosen.
    val initial = remember(initialSelection, today) { initialSelection?.let { PeriodResolver.range(it, today) } }
    val selectable = remember(today, cutoff) {
        object : SelectableDates {
            override fun isSelectableDate(utcTimeMillis: Long): Boolean {
                val day = utcMillisToDate(utcTimeMillis)
                // Both bounds are inclusive, so today and cutoff can themselves be picked. A null
                // cutoff removes only the lower bound; days after today stay blocked.
                return day <= today && (cutoff == null || day >= cutoff)
            }
        }
    }
    val state = rememberDateRangePickerState(
        initialSelectedStartDateMillis = initial?.first?.toUtcMillis(),
        initialSelectedEndDateMillis = initial?.second?.toUtcMillis(),
        selectableDates = selectable,
    )
    val start = state.selectedStartDateMillis
    // Until an end day is tapped, the end falls back to the start, so a single picked day applies
    // as a one-day range.
    val end = state.selectedEndDateMillis ?: start
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    if (start != null && end != null) {
                        // Apply is enabled once a start exists, and the fallback above means end
                        // is then never null. Both ends convert back with the same helper, so an
                        // unchanged initial range returns the same days.
                        onConfirm(PeriodSelection.Custom(utcMillisToDate(start), utcMillisToDate(end)))
                    }
                },
                enabled = start != null,
            ) { Text("Apply") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    ) {
        DateRangePicker(state = state)
    }
}
