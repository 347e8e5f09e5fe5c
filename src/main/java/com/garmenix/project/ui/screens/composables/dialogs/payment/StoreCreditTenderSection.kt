/*
 * Lets the cashier type a phone number or credit code, start a lookup, and apply as much of a
 * found balance as the sale still needs. A second composable shows a credit code in large type.
 * The caller owns StoreCreditTenderUi and receives query edits, lookup clicks and the amount to
 * apply through the callbacks. The section only reads query, status, credit and message and never
 * changes them, so a lookup result appears only when the caller passes in new state.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.ui.screens.composables.dialogs.payment.models.StoreCreditLookupStatus
import com.garmenix.project.ui.screens.composables.dialogs.payment.models.StoreCreditTenderUi
import com.garmenix.project.ui.theme.OraSemanticColors

/**
 * Pay with store credit: the phone or credit code is looked up, and the part of the found balance
 * that covers what is still due is applied as a tender.
 */
@Composable
fun StoreCreditTenderSection(
    state: StoreCreditTenderUi,
    remainingAmount: Int,
    colors: OraSemanticColors,
    onQueryChange: (String) -> Unit,
    onLookup: () -> Unit,
    onApply: (Int) -> Unit,
) {
    // The query field and Find button share the top row, and the found balance and any message
    // stack below it.
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(
                value = state.query,
                onValueChange = onQueryChange,
                label = { Text("Phone or credit code") },
                singleLine = true,
                modifier = Modifier.weight(1f),
            )
            // Find is disabled for a blank query and while status is LOOKING, so a second lookup
            // cannot start before the first one settles.
            OutlinedButton(
                onClick = onLookup,
                enabled = state.query.isNotBlank() && state.status != StoreCreditLookupStatus.LOOKING,
            ) {
                // While the lookup runs, a small spinner replaces the label inside the same
                // button, so the row does not change layout.
                if (state.status == StoreCreditLookupStatus.LOOKING) {
                    CircularProgressIndicator(strokeWidth = 2.dp, modifier = Modifier.padding(2.dp))
                } else {
                    Text("Find")
                }
            }
        }
        // Read into a local val so the null check below lets credit be used as non-null in the
        // block.
        val credit = state.credit
        if (state.status == StoreCreditLookupStatus.FOUND && credit != null) {
            // The amount offered is the balance, truncated to whole shillings by toInt, capped at
            // what is still due, and never below zero. With a balance of 1250.75 and 800 due,
            // usable is min(1250, 800) = 800. If the sale is already overpaid and remainingAmount
            // is -50, usable is min(1250, 0) = 0.
            val usable = minOf(credit.balance.toInt(), remainingAmount.coerceAtLeast(0))
            // The holder is named by the first non-null of holder name, phone and code, and falls
            // back to the typed query.
            Text(
                text = "${credit.holderName ?: credit.holderPhone ?: credit.holderCode ?: state.query} has " +
                    "KSh ${formatCurrency(credit.balance)} in store credit.",
                color = colors.text,
                fontSize = 13.sp,
            )
            // The button passes exactly usable to onApply. It is disabled when usable is 0, for
            // example when nothing is due or the balance is under one shilling.
            Button(onClick = { onApply(usable) }, enabled = usable > 0) {
                Text("Use KSh ${formatCurrency(usable.toDouble())}")
            }
        }
        // The message shows in any status, including next to a found credit, whenever the caller
        // sets one.
        state.message?.let { Text(text = it, color = colors.muted, fontSize = 12.sp) }
    }
}

/** The store-credit code the customer keeps, shown large so it can be copied onto the receipt. */
@Composable
fun StoreCreditCodeCard(code: String, colors: OraSemanticColors) {
    // The card uses the accent container and accent border so the code stands apart from the rest
    // of the payment dialog.
    Surface(
        shape = RoundedCornerShape(12.dp),
        color = colors.accentContainer,
        border = BorderStroke(1.dp, colors.accent),
        modifier = Modifier.fillMaxWidth(),
    ) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text("Store credit code", color = colors.muted, fontSize = 12.sp)
            // Monospaced bold type keeps every character of the code evenly spaced and easy to
            // read back.
            Text(
                text = code,
                color = colors.text,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace,
            )
        }
    }
}
