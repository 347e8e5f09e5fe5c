/*
 * Shows a dialog for turning the staff expense approval gate on or off and typing its threshold.
 * The switch and the amount text are held in remembered state, seeded from currentLimit. The
 * parsed limit is recomputed on each recomposition and decides both whether Save is enabled and
 * what is passed to onSave; when the gate is off, onSave gets null.
 */
package com.garmenix.project.ui.screens.expense.form

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.common.utils.formatDecimal
import com.garmenix.project.ui.screens.movements.AmountField
import com.garmenix.project.ui.screens.movements.parseAmount
import com.garmenix.project.ui.theme.oraSemanticColors

/**
 * Threshold for the staff expense approval gate. Above the limit, a staff member's
 * expense is held out of cash until the owner confirms it.
 */
@Composable
fun ExpenseApprovalLimitDialog(
    currentLimit: Double?,
    onSave: (Double?) -> Unit,
    onDismiss: () -> Unit,
) {
    val colors = oraSemanticColors()
    // The switch starts on only when a limit already exists. remember has no key, so a later
    // change to currentLimit does not reset these fields.
    var enabled by remember { mutableStateOf(currentLimit != null) }
    // The existing limit is formatted and any ".00" is stripped from the text; a null limit gives
    // an empty field.
    var amount by remember { mutableStateOf(currentLimit?.let { formatDecimal(it, 0).replace(".00", "") } ?: "") }
    // Zero, negative or unparseable text yields null, so only a positive amount counts as a limit.
    val limit = parseAmount(amount)?.takeIf { it > 0 }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onSave(if (enabled) limit else null) }, enabled = !enabled || limit != null) {
                Text("Save")
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        title = { Text("Expense approval") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                OraSwitch(
                    checked = enabled,
                    onChange = { enabled = it },
                    label = "Ask me to approve big staff expenses",
                    colors = colors,
                )
                if (enabled) {
                    Text(text = "Staff expenses above", color = colors.text, fontSize = 13.sp)
                    AmountField(
                        value = amount,
                        onValueChange = { amount = it.filter { ch -> ch.isDigit() || ch == '.' || ch == ',' } },
                        label = "Approval limit",
                    )
                }
                Text(
                    text = if (enabled)
                        "Until you approve them, these expenses don't count in money in hand or profit. " +
                            "You get a notification for each one."
                    else
                        "Staff expenses count straight away, whatever the amount.",
                    color = colors.muted,
                    fontSize = 12.sp,
                    lineHeight = 17.sp,
                )
            }
        },
        containerColor = MaterialTheme.colorScheme.surface,
    )
}
