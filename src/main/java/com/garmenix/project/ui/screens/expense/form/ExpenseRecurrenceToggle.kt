/*
 * Shows a "Repeats" label with a switch bound to [ExpenseFormState.recurring]. Each flip reports a
 * copy of the whole form to [onChange].
 */
package com.garmenix.project.ui.screens.expense.form

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.garmenix.project.ui.screens.expense.models.ExpenseFormState
import com.garmenix.project.ui.theme.oraSemanticColors

/** "Repeats" with a switch that turns the form's recurrence on or off. */
@Composable
fun ExpenseRecurrenceToggle(form: ExpenseFormState, onChange: (ExpenseFormState) -> Unit) {
    val colors = oraSemanticColors()
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) makes the label fill the row, which pushes the switch to the end edge.
        Text(
            "Repeats",
            color = colors.text,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.weight(1f),
        )
        // checked reads form.recurring, so the switch moves only after the caller stores the copy
        // sent by onChange. The copy changes recurring alone and keeps every other field.
        OraSwitch(
            checked = form.recurring,
            label = "Repeats",
            colors = colors,
            onChange = { onChange(form.copy(recurring = it)) },
        )
    }
}
