/*
 * Renders the expense form's payment-source picker: three selectable options, each passing a copy
 * of the form with a new paidFrom to onChange, followed by an optional balance warning. The parent
 * owns the state; this composable only reads form, money and preview and reports changed copies.
 * The Cash and M-Pesa rows show a before → after balance taken from the preview. The warning
 * appears only when expenseShortfall returns a value for the current inputs.
 */
package com.garmenix.project.ui.screens.expense.form

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.ui.screens.storesettings.returns.ReturnPolicyModeOption
import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.domain.models.supabase.inventory.ExpensePaidFrom
import com.garmenix.project.ui.screens.expense.models.ExpenseFormMoney
import com.garmenix.project.ui.screens.expense.models.ExpenseFormPreview
import com.garmenix.project.ui.screens.expense.models.ExpenseFormState
import com.garmenix.project.ui.screens.expense.utils.expenseShortfall
import com.garmenix.project.ui.theme.oraSemanticColors

/** Paid from (cash / mpesa / owner) + sufficient-balance block. */
@Composable
fun ExpensePaymentSection(
    form: ExpenseFormState,
    money: ExpenseFormMoney,
    preview: ExpenseFormPreview,
    isOwner: Boolean,
    onChange: (ExpenseFormState) -> Unit,
) {
    // Semantic theme colours, passed to every option row and used for the warning box.
    val c = oraSemanticColors()
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            "Paid from",
            color = c.text,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 17.sp,
        )

        // The baseline check comes first, so with no baseline the cash row says "Starts with your
        // first sale" even when preview.beforeTracking is also true; otherwise it shows cashBase →
        // cashIfCash.
        val cashDetail = when {
            !money.hasBaseline -> "Starts with your first sale"
            preview.beforeTracking -> "Before money tracking started · no change"
            else -> "${formatCurrency(preview.cashBase)} → ${formatCurrency(preview.cashIfCash)}"
        }
        ReturnPolicyModeOption(
            "Cash",
            cashDetail,
            form.paidFrom == ExpensePaidFrom.CASH,
            c,
        ) { onChange(form.copy(paidFrom = ExpensePaidFrom.CASH)) }

        // Unlike cash, M-Pesa has no baseline check; only beforeTracking replaces the balance
        // arrow.
        val mpesaDetail = if (preview.beforeTracking) {
            "Before money tracking started · no change"
        } else {
            "${formatCurrency(preview.mpesaBase)} → ${formatCurrency(preview.mpesaIfMpesa)}"
        }
        ReturnPolicyModeOption(
            "M-Pesa",
            mpesaDetail,
            form.paidFrom == ExpensePaidFrom.MPESA,
            c,
        ) { onChange(form.copy(paidFrom = ExpensePaidFrom.MPESA)) }

        // The owner option shows fixed text and no balance preview.
        ReturnPolicyModeOption(
            "Owner paid",
            "Owner's own money · not from Cash or M-Pesa · counts in profit",
            form.paidFrom == ExpensePaidFrom.OWNER,
            c,
        ) { onChange(form.copy(paidFrom = ExpensePaidFrom.OWNER)) }

        // A null result draws nothing; otherwise sf supplies the account label and its current
        // balance.
        expenseShortfall(form, money, preview)?.let { sf ->
            val label = sf.account.label
            // Non-owners get the blocking wording, while owners get a note that they will be asked
            // at save time.
            val block = !isOwner
            // The negative colours apply only when the warning is blocking and form.tried is true;
            // before that, non-owners see the warning colours too.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        if (block && form.tried) c.negativeContainer else c.warningContainer,
                        RoundedCornerShape(12.dp),
                    )
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // The message colour follows the same rule as the background, so text and box
                // always switch together.
                Text(
                    if (block) {
                        "Not enough in $label. Ora has ${formatCurrency(sf.balance)}. " +
                            "Ask the owner, or pick how it was really paid."
                    } else {
                        "That's more than the ${formatCurrency(sf.balance)} in $label. " +
                            "When you save, Ora asks where the money came from."
                    },
                    color = if (block && form.tried) c.negative else c.onWarning,
                    fontSize = 13.sp,
                    lineHeight = 19.sp,
                )
            }
        }
    }
}
