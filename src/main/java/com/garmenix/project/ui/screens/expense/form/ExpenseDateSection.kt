/*
 * Renders the date part of an expense form as a dropdown offering today and the six days before
 * it, plus an "Earlier…" entry that hands off to a calendar. Picking a quick date sends a copy of
 * the form with only the date changed to onChange, then closes the menu. Below the dropdown, a
 * tinted notice appears when the preview marks the date as before the last cash count or before
 * tracking began.
 */
package com.garmenix.project.ui.screens.expense.form

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.ui.screens.composables.common.MenuOptionItem
import com.garmenix.project.ui.screens.expense.models.ExpenseFormMoney
import com.garmenix.project.ui.screens.expense.models.ExpenseFormPreview
import com.garmenix.project.ui.screens.expense.models.ExpenseFormState
import com.garmenix.project.ui.screens.expense.utils.formDateLabel
import com.garmenix.project.ui.theme.oraSemanticColors
import com.garmenix.project.ui.utils.formatPeriodDay
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.LocalDate
import kotlinx.datetime.minus

@Composable
internal fun ExpenseDateSection(
    form: ExpenseFormState,
    money: ExpenseFormMoney,
    preview: ExpenseFormPreview,
    today: LocalDate,
    onChange: (ExpenseFormState) -> Unit,
    onEarlierDate: () -> Unit,
) {
    val colors = oraSemanticColors()
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The trailing lambda receives a closeMenu callback, which each option below calls after
        // acting.
        PickerDropdownRow(
            label = "Date",
            value = formDateLabel(form.date, today),
            colors = colors,
        ) { closeMenu ->
            // Quick picks for today and the six days before it
            for (daysBack in 0..6) {
                // daysBack runs from 0 to 6, so with today on the 10th the rows cover the 10th
                // down to the 4th.
                val date = today.minus(DatePeriod(days = daysBack))
                // Only the first two rows get a word prefix; the others show the formatted day
                // alone.
                val periodLabel = when (daysBack) {
                    0 -> "Today · ${formatPeriodDay(date, today)}"
                    1 -> "Yesterday · ${formatPeriodDay(date, today)}"
                    else -> formatPeriodDay(date, today)
                }
                // The click lambda is remembered with form among its keys, so it is rebuilt
                // whenever the form changes and never copies a stale form. The "Before last count"
                // hint appears only when a last count date exists and the row's date is strictly
                // earlier; the same day gets no hint.
                MenuOptionItem(
                    label = periodLabel,
                    selected = form.date == date,
                    onClick = remember(onChange, form, date, closeMenu) {
                        {
                            onChange(form.copy(date = date))
                            closeMenu()
                        }
                    },
                    supporting = if (money.lastCountDate != null && date < money.lastCountDate) {
                        "Before last count"
                    } else {
                        null
                    },
                )
            }
            HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))
            // This entry is marked selected only for dates strictly before the oldest quick pick.
            // With today on the 10th, the 3rd selects it, while the 4th selects its own row.
            MenuOptionItem(
                label = "Earlier…",
                selected = form.date < today.minus(DatePeriod(days = 6)),
                onClick = remember(closeMenu, onEarlierDate) {
                    {
                        // The menu closes first, then the calendar callback runs.
                        closeMenu()
                        onEarlierDate()
                    }
                },
                supporting = "Opens the calendar · no future dates",
            )
        }
        // Either flag shows the notice.
        if (preview.beforeCount || preview.beforeTracking) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(colors.accentContainer, RoundedCornerShape(12.dp))
                    .padding(horizontal = 12.dp, vertical = 10.dp)
            ) {
                // beforeTracking is checked first, so its message wins when both flags are true.
                Text(
                    text = if (preview.beforeTracking) {
                        "This is before money tracking started, so it counts in profit but doesn't change Cash or M-Pesa."
                    } else {
                        "This is before your last cash count (${money.lastCountLabel}). Saving it updates that count's result."
                    },
                    color = colors.text,
                    fontSize = 13.sp,
                    lineHeight = 19.sp,
                )
            }
        }
    }
}
