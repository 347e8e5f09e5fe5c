/*
 * A stateless confirmation dialog that holds no state of its own and only forwards the two button
 * taps and any outside dismissal to the caller's callbacks, which decide what actually happens to
 * the exchange.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.garmenix.project.ui.theme.OraSemanticColors

/**
 * Asks for confirmation before cancelling an exchange order. The message
 * names the [returnedItems] the customer takes back home.
 */
@Composable
fun UndoExchangeConfirmDialog(
    returnedItems: String,
    colors: OraSemanticColors,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Tapping outside the dialog or pressing back calls onDismiss, the same path as the Keep
    // button, so the caller treats both as a refusal.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onConfirm) {
                // The confirm action is tinted with colors.negative to mark it as destructive,
                // while Keep uses the default button color.
                Text("Cancel exchange", color = colors.negative)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("Keep")
            }
        },
        title = {
            Text(
                "Cancel this exchange?",
                color = colors.text,
                fontWeight = FontWeight.SemiBold,
            )
        },
        text = {
            Text(
                "The customer takes $returnedItems back home, so it's removed " +
                    "from your stock again. The original sale stays as it was, " +
                    "no credit is given, and this exchange order is deleted.",
                color = colors.text,
                fontSize = 14.sp,
            )
        },
        containerColor = colors.card,
    )
}
