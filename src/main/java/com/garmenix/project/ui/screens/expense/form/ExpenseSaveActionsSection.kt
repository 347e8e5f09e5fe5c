/*
 * Renders the expense form's save controls as a vertical stack. A filled accent button is always
 * shown, and a transparent secondary button appears below it only when form.editing is null. Both
 * buttons call the single onSave callback, with false from the main button and true from the
 * secondary one, so the caller decides what follows the save.
 */
package com.garmenix.project.ui.screens.expense.form

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.ui.screens.expense.models.ExpenseFormState
import com.garmenix.project.ui.theme.oraSemanticColors

@Composable
internal fun ExpenseSaveActionsSection(
    form: ExpenseFormState,
    onSave: (Boolean) -> Unit
) {
    // The filled button uses the semantic palette's accent as its fill and onAccent for its text,
    // while the secondary button shows accent-coloured text on a transparent surface.
    val sem = oraSemanticColors()
    // spacedBy adds 8 dp only between children, so no gap appears when the secondary button is
    // hidden.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Surface(
            onClick = { onSave(false) },
            modifier = Modifier
                .fillMaxWidth()
                .height(54.dp),
            shape = RoundedCornerShape(16.dp),
            color = sem.accent
        ) {
            Box(contentAlignment = Alignment.Center) {
                Text(
                    text = if (form.editing != null) "Save changes" else "Save expense",
                    color = sem.onAccent,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
        // "Save and add another" is only offered when creating a new expense
        if (form.editing == null) {
            // At 48 dp against the main button's 54 dp, and unfilled, this reads as the secondary
            // action.
            Surface(
                onClick = { onSave(true) },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                color = Color.Transparent
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Text(
                        text = "Save and add another",
                        color = sem.accent,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        }
    }
}
