/*
 * Lets the user explain an expense that exceeds the balance recorded for its paying account, and
 * turns that answer into a callback. ExpenseShortfallDialog shows one ShortfallChoice card per
 * answer. Each card either calls onOwnerPaid or passes onSave an optional ExpenseTopUp movement to
 * record alongside the expense. The M-Pesa path keeps two remembered values, whether the balance
 * check is open and the typed balance. Every recomposition derives a correction from them, and
 * that correction gates the confirm button.
 */
package com.garmenix.project.ui.screens.expense.form

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.domain.models.CashMovementKind
import com.garmenix.project.domain.models.MoneyAccount
import com.garmenix.project.ui.screens.expense.models.ExpenseShortfall
import com.garmenix.project.ui.screens.expense.models.ExpenseTopUp
import com.garmenix.project.ui.screens.movements.AmountField
import com.garmenix.project.ui.screens.movements.parseAmount
import com.garmenix.project.ui.theme.oraSemanticColors

/**
 * Shown when an expense is larger than what Ora holds in the paying account.
 *
 * Asks where the money came from and acts on the choice:
 *
 * - Owner paid — calls [onOwnerPaid].
 * - Money was added first — saves with a deposit of the shortfall into the
 *   account.
 * - M-Pesa actually has more — the owner enters the balance M-Pesa shows now
 *   and the expense is saved with an adjustment for the difference. Offered
 *   for M-Pesa only.
 * - Cash actually has more — saves without a top-up.
 */
@Composable
fun ExpenseShortfallDialog(
    shortfall: ExpenseShortfall,
    onOwnerPaid: () -> Unit,
    onSave: (ExpenseTopUp?) -> Unit,
    onDismiss: () -> Unit,
) {
    val colors = oraSemanticColors()
    val account = shortfall.account.label
    // Picks the third card: a balance check for M-Pesa, or a save without a movement for any other
    // account.
    val isMpesa = shortfall.account == MoneyAccount.MPESA

    // The correction is the gap between the balance M-Pesa shows now and
    // what Ora would hold in the account after this expense.
    var checkingBalance by remember { mutableStateOf(false) }
    // Neither remembered value is keyed on shortfall, so a new shortfall passed to a dialog
    // already on screen keeps the old check state and text.
    var balanceText by remember { mutableStateOf("") }
    // This is usually negative, because the expense exceeds the balance. For example, a balance of
    // 500 and an expense of 800 give -300.
    val recordedAfter = shortfall.balance - shortfall.amount
    val shownBalance = parseAmount(balanceText)
    // With the example above, a shown balance of 200 gives 200 - (-300) = 500. When parseAmount
    // returns null, the correction is 0.0, which keeps the confirm button disabled.
    val correction = if (shownBalance != null) shownBalance - recordedAfter else 0.0

    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = MaterialTheme.colorScheme.surface,
        title = {
            Text(
                "Ora has ${formatCurrency(shortfall.balance)} in $account. " +
                    "Where did this ${formatCurrency(shortfall.amount)} come from?",
            )
        },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // This choice builds no movement. Recording an owner-paid expense is left entirely
                // to the caller.
                ShortfallChoice(
                    title = "The owner paid from their own pocket",
                    detail = "Saved as Owner paid. It still counts in profit and " +
                        "$account stays as it is.",
                    onClick = onOwnerPaid,
                )
                // The deposit uses shortfall.short as given. The dialog never recomputes it from
                // balance and amount.
                ShortfallChoice(
                    title = "Money was added to $account first",
                    detail = "Records a ${formatCurrency(shortfall.short)} deposit " +
                        "into $account, then the expense.",
                    onClick = {
                        onSave(
                            ExpenseTopUp(
                                kind = CashMovementKind.DEPOSIT,
                                account = shortfall.account,
                                amount = shortfall.short,
                                note = "Added before an expense",
                            ),
                        )
                    },
                )
                if (isMpesa) {
                    ShortfallChoice(
                        title = "M-Pesa actually has more",
                        detail = "Enter what M-Pesa shows now and Ora corrects its record.",
                        onClick = { checkingBalance = true },
                    )
                    if (checkingBalance) {
                        Text("What does M-Pesa show now, after this payment?",
                            color = colors.text, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                        AmountField(
                            value = balanceText,
                            onValueChange = { entered ->
                                balanceText = entered.filter { it.isDigit() || it == '.' || it == ',' }
                            },
                            label = "M-Pesa balance now",
                        )
                        Text(
                            if (correction > 0.005) {
                                "M-Pesa goes up by ${formatCurrency(correction)}, then the " +
                                    "expense is saved."
                            } else {
                                "Enter a balance above ${formatCurrency(recordedAfter)}."
                            },
                            color = colors.muted, fontSize = 12.sp, lineHeight = 17.sp,
                        )
                    }
                } else {
                    ShortfallChoice(
                        title = "Cash actually has more",
                        detail = "Saves it as it is. Your next cash count will show " +
                            "the difference.",
                        onClick = { onSave(null) },
                    )
                }
            }
        },
        confirmButton = {
            // Only while checking the M-Pesa balance: saves with the
            // correction as an adjustment.
            if (checkingBalance) {
                // This button is only composed when checkingBalance is set, which happens only on
                // the M-Pesa path, so the hard-coded MPESA account matches shortfall.account. Only
                // corrections above 0.005 can be saved, so downward adjustments are never
                // produced.
                TextButton(
                    enabled = correction > 0.005,
                    onClick = {
                        onSave(
                            ExpenseTopUp(
                                kind = CashMovementKind.ADJUSTMENT,
                                account = MoneyAccount.MPESA,
                                amount = correction,
                                note = "M-Pesa balance check",
                            ),
                        )
                    },
                ) { Text("Save and correct") }
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}

/**
 * Makes the whole card clickable through Surface's onClick, with a bold title above a muted
 * explanation.
 */
@Composable
private fun ShortfallChoice(title: String, detail: String, onClick: () -> Unit) {
    val colors = oraSemanticColors()
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = colors.card,
        border = BorderStroke(1.dp, colors.cardBorder),
    ) {
        // Padding sits inside the clickable Surface, so taps in the padding still trigger onClick.
        Column(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Text(title, color = colors.text, fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold, lineHeight = 18.sp)
            Text(detail, color = colors.muted, fontSize = 12.sp, lineHeight = 17.sp)
        }
    }
}
