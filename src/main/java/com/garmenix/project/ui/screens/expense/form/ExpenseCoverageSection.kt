/*
 * Renders the coverage part of an expense form, holding no state of its own. When the category
 * counts in profit, the form, today's date and the change and start-picker callbacks pass straight
 * to ExpenseCoverageChoices; otherwise only a note is shown.
 */
package com.garmenix.project.ui.screens.expense.form

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.ui.screens.expense.models.ExpenseFormState
import com.garmenix.project.ui.theme.oraSemanticColors
import kotlinx.datetime.LocalDate

/**
 * Edits return to the caller only through onChange as a new ExpenseFormState, so the caller must
 * store it and recompose for changes to appear.
 */
@Composable
internal fun ExpenseCoverageSection(
    form: ExpenseFormState,
    countsInProfit: Boolean,
    today: LocalDate,
    onChange: (ExpenseFormState) -> Unit,
    onPickStart: () -> Unit,
    onEditCategory: (() -> Unit)?,
) {
    val semantic = oraSemanticColors()

    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // With countsInProfit false, onChange and onPickStart are never invoked from this section.
        if (countsInProfit) {
            ExpenseCoverageChoices(
                form = form,
                today = today,
                onChange = onChange,
                onPickStart = onPickStart,
            )
        } else {
            Text(
                text = "This category doesn't count in profit. It still comes out of Cash or M-Pesa.",
                color = semantic.muted,
                fontSize = 13.sp,
                lineHeight = 19.sp,
            )
        }

        // A null onEditCategory hides the settings link entirely rather than showing it disabled.
        if (onEditCategory != null) {
            Text(
                text = "Category settings",
                color = semantic.accent,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.clickable(onClick = onEditCategory),
            )
        }
    }
}
