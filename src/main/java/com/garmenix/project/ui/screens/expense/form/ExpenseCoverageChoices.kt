/*
 * Renders the coverage part of the expense form: a wrapping row of pills, one per ExpenseCoverage
 * entry, and, for any coverage other than DAY, a start-date dropdown plus a hint sentence. The
 * composable keeps no state of its own. Each choice builds a copy of ExpenseFormState and passes
 * it to onChange, so the caller must store that form for the screen to update. Picking DAY clears
 * coverageStart, and every pill or preset choice sets coverageChosen. "Other date…" only closes
 * the menu and calls onPickStart, which leaves the date picking to the caller.
 */
package com.garmenix.project.ui.screens.expense.form

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.domain.models.supabase.inventory.ExpenseCoverage
import com.garmenix.project.ui.screens.composables.common.MenuOptionItem
import com.garmenix.project.ui.screens.expense.models.ExpenseFormState
import com.garmenix.project.ui.theme.oraSemanticColors
import com.garmenix.project.ui.utils.formatPeriodDay

import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.daysUntil
import kotlinx.datetime.plus

/** "This covers" pills + coverage-starting picker with contextual hint copy. */
@Composable
fun ExpenseCoverageChoices(
    form: ExpenseFormState,
    today: LocalDate,
    onChange: (ExpenseFormState) -> Unit,
    onPickStart: () -> Unit,
) {
    // One palette is read here and shared by the pills, the dropdown and both muted texts.
    val colors = oraSemanticColors()

    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text("This covers", color = colors.muted, fontSize = 13.sp)
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Pills follow the enum's declaration order, and a pill shows as selected only when it
            // equals form.coverage.
            ExpenseCoverage.entries.forEach { coverage ->
                SelectPill(
                    label = coverage.label,
                    selected = form.coverage == coverage,
                    colors = colors,
                    onClick = {
                        onChange(
                            form.copy(
                                coverage = coverage,
                                coverageStart = if (coverage == ExpenseCoverage.DAY) null else form.coverageStart,
                                // The user has made an explicit choice.
                                coverageChosen = true,
                            ),
                        )
                    },
                )
            }
        }

        // With DAY coverage nothing is drawn below the pills, because the start picker and the
        // hint only make sense for longer spans.
        if (form.coverage != ExpenseCoverage.DAY) {
            // Where the covered period starts: the day it was paid, the start of that month,
            // the start of the next month, or a picked date.
            val nextMonth = LocalDate(form.date.year, form.date.month, 1)
                .plus(1, DateTimeUnit.MONTH)
            // The shown value formats coverageFrom rather than coverageStart, so the row still
            // shows a date when coverageStart is null; each option calls close so the menu shuts
            // after a choice.
            PickerDropdownRow(
                label = "Starting",
                value = formatPeriodDay(form.coverageFrom, today),
                colors = colors,
            ) { close ->
                MenuOptionItem(
                    label = "The day it was paid",
                    selected = form.coverageStart == null,
                    onClick = {
                        onChange(form.copy(coverageStart = null, coverageChosen = true))
                        close()
                    },
                    supporting = formatPeriodDay(form.date, today),
                )
                // This option is hidden when the payment date is already the first of its month:
                // paid 1 March gives no extra row, while paid 17 March offers 1 March.
                if (LocalDate(form.date.year, form.date.month, 1) != form.date) {
                    MenuOptionItem(
                        label = "Start of that month",
                        selected = form.coverageStart == LocalDate(form.date.year, form.date.month, 1),
                        onClick = {
                            onChange(
                                form.copy(
                                    coverageStart = LocalDate(form.date.year, form.date.month, 1),
                                    coverageChosen = true,
                                ),
                            )
                            close()
                        },
                        supporting = formatPeriodDay(LocalDate(form.date.year, form.date.month, 1), today),
                    )
                }
                // nextMonth is built from day 1 before adding a month, so paid 31 January gives 1
                // February with no end-of-month clamping.
                MenuOptionItem(
                    label = "Start of the next month",
                    selected = form.coverageStart == nextMonth,
                    onClick = {
                        onChange(form.copy(coverageStart = nextMonth, coverageChosen = true))
                        close()
                    },
                    supporting = formatPeriodDay(nextMonth, today),
                )
                // The divider separates the fixed presets above from the free date pick below.
                HorizontalDivider(Modifier.padding(vertical = 4.dp))
                // This row is never marked selected, even when a custom date is in use; the
                // field's value above shows that date instead.
                MenuOptionItem(
                    label = "Other date…",
                    selected = false,
                    onClick = {
                        close()
                        onPickStart()
                    },
                )
            }
            // Explains how the expense is spread over the covered period.
            val days = form.coverageFrom.daysUntil(form.coverageTo) + 1
            // days counts both ends, so 1 to 31 March gives 30 + 1 = 31, and an amount of 3100
            // shows about 100 a day; a zero or negative amount leaves the suffix empty.
            val perDay = if (form.amountValue > 0) {
                " · about ${formatCurrency(form.amountValue / days)} a day"
            } else {
                ""
            }
            Text(
                text = "Counts in profit from ${formatPeriodDay(form.coverageFrom, today)} " +
                    "to ${formatPeriodDay(form.coverageTo, today)}$perDay. " +
                    "Cash or M-Pesa drops the full amount on the day it was paid.",
                color = colors.muted,
                fontSize = 13.sp,
                lineHeight = 19.sp,
            )
        }
    }
}
