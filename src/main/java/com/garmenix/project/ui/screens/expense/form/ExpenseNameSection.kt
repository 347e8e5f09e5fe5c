/*
 * Renders the name part of an expense form as a stateless composable. The caller owns
 * ExpenseFormState and gets every edit back as a new copy through onChange. The field, its
 * placeholder, the border colour and the error line all read that one state, so they redraw
 * together once the caller passes the updated form back in. The preset row appears only when
 * presets exist, and one selection replaces several form fields in a single onChange call.
 */
package com.garmenix.project.ui.screens.expense.form

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.common.utils.formatDecimal
import com.garmenix.project.ui.screens.expense.models.ExpenseFormState
import com.garmenix.project.ui.screens.expense.models.ExpensePresetUi
import com.garmenix.project.ui.theme.oraSemanticColors

/**
 * Expense form section: expense name input + preset chip row.
 *
 * Behavior:
 * - Typing updates the form name via onChange(form.copy(name = ...)).
 * - Tapping a preset chip copies the preset's name, amount, paid-from source,
 *   category and supplier into the form.
 */
@Composable
fun ExpenseNameSection(
    form: ExpenseFormState,
    presets: List<ExpensePresetUi>,
    onChange: (ExpenseFormState) -> Unit,
) {
    // Every colour below is taken from these theme semantic colours, so the error state and the
    // normal state follow the theme.
    val c = oraSemanticColors()
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            "Expense name",
            fontSize = 13.sp,
            lineHeight = 17.sp,
            fontWeight = FontWeight.SemiBold,
            color = c.text,
        )
        // The border turns negative whenever nameError is true, but copy(name = it) leaves that
        // flag as it is, so clearing the error after typing is up to the caller.
        Surface(
            shape = RoundedCornerShape(14.dp),
            color = c.card,
            border = BorderStroke(1.dp, if (form.nameError) c.negative else c.cardBorder),
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp),
        ) {
            Box(contentAlignment = Alignment.CenterStart, modifier = Modifier.padding(horizontal = 16.dp)) {
                // Box stacks its children, so the placeholder sits under the text field and shows
                // only while the name is empty.
                if (form.name.isEmpty()) {
                    Text("e.g. Fuel, Rent, Packaging", fontSize = 15.sp, color = c.caption)
                }
                // The field shows form.name, so if the caller does not store the copied form, the
                // typed text is lost on the next recomposition.
                BasicTextField(
                    value = form.name,
                    onValueChange = { onChange(form.copy(name = it)) },
                    singleLine = true,
                    textStyle = TextStyle(fontSize = 15.sp, color = c.text),
                    cursorBrush = SolidColor(c.accent),
                    modifier = Modifier
                        .fillMaxWidth()
                        .semantics { contentDescription = "Expense name" },
                )
            }
        }
        if (form.nameError) {
            Text("Name is required", fontSize = 12.sp, lineHeight = 16.sp, color = c.negative)
        }

        if (presets.isNotEmpty()) {
            // The amount loses any commas, so a formatted "1,200" is stored as "1200". A null
            // supplier name becomes an empty string.
            ExpensePresetRow(
                presets = presets,
                onPresetSelected = { preset ->
                    val expense = preset.expense
                    onChange(form.copy(
                        name = expense.name,
                        // Whole-number amount without grouping separators
                        amount = formatDecimal(expense.amount.toDouble(), 0).replace(",", ""),
                        paidFrom = expense.effectivePaidFrom,
                        categoryId = expense.categoryId,
                        supplier = expense.supplierName ?: "",
                    ))
                },
            )
        }
    }
}
