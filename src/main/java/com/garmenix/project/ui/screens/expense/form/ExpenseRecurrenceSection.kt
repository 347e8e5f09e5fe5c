/*
 * Renders the recurrence part of the expense form without holding state of its own: it reads an
 * ExpenseFormState and reports each edit by passing a modified copy to onChange. The caller must
 * feed that new value back for the UI to change. The toggle is always shown, while the frequency
 * pills and end-date row appear only when the form is recurring. Picking an end date is handed to
 * the caller through onPickEndDate, and clearing it happens here.
 */
package com.garmenix.project.ui.screens.expense.form

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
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
import com.garmenix.project.domain.models.supabase.inventory.RecurrenceFrequency
import com.garmenix.project.ui.screens.expense.models.ExpenseFormState
import com.garmenix.project.ui.theme.oraSemanticColors
import com.garmenix.project.ui.utils.formatPeriodDay
import kotlinx.datetime.LocalDate

@Composable
fun ExpenseRecurrenceSection(
    form: ExpenseFormState,
    today: LocalDate,
    onChange: (ExpenseFormState) -> Unit,
    onPickEndDate: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The toggle sits outside the recurring check, so recurrence can be switched on from the
        // collapsed state.
        ExpenseRecurrenceToggle(form = form, onChange = onChange)
        val sem = oraSemanticColors()

        if (form.recurring) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Draws one pill per RecurrenceFrequency entry, in declaration order, and marks a
                // pill selected when it equals form.frequency. Each click lambda is remembered
                // with form as a key, so it is rebuilt from the latest state rather than copying a
                // stale form that would undo other edits.
                RecurrenceFrequency.entries.forEach { freq ->
                    SelectPill(
                        label = freq.label,
                        selected = form.frequency == freq,
                        colors = sem,
                        onClick = remember(onChange, form, freq) { { onChange(form.copy(frequency = freq)) } },
                    )
                }
            }

            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Surface(
                    onClick = onPickEndDate,
                    modifier = Modifier.height(40.dp),
                    color = sem.card,
                    shape = RoundedCornerShape(12.dp),
                    border = BorderStroke(1.dp, sem.cardBorder),
                ) {
                    Box(modifier = Modifier.padding(horizontal = 12.dp), contentAlignment = Alignment.Center) {
                        // A null endsOn shows "Ends: Never"; otherwise formatPeriodDay formats the
                        // date relative to today.
                        Text(
                            text = "Ends: " + (form.endsOn?.let { formatPeriodDay(it, today) } ?: "Never"),
                            color = sem.text,
                            fontSize = 13.sp,
                        )
                    }
                }
                // This clear button exists only while an end date is set. Tapping it resets endsOn
                // to null, which turns the label above back to Never.
                if (form.endsOn != null) {
                    Surface(
                        onClick = remember(onChange, form) { { onChange(form.copy(endsOn = null)) } },
                        modifier = Modifier.height(40.dp),
                        color = Color.Transparent,
                    ) {
                        Box(modifier = Modifier.padding(horizontal = 8.dp), contentAlignment = Alignment.Center) {
                            Text("Never ends", color = sem.accent, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                        }
                    }
                }
            }
        }
    }
}
