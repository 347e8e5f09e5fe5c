package com.garmenix.project.ui.screens.composables.order.exchange

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.common.utils.toKsh
import com.garmenix.project.common.utils.toTitleCase
import com.garmenix.project.domain.utils.kenyanMobileLocalDigits
import com.garmenix.project.domain.utils.realCustomerName
import com.garmenix.project.ui.screens.composables.common.KenyanPhoneField
import com.garmenix.project.ui.screens.orders.exchange.ExchangeCreditPromptUi
import com.garmenix.project.ui.theme.oraSemanticColors

/**
 * Asks whether to keep an exchange's credit as store credit when its order is deleted, collecting
 * the customer's name and an optional phone so the credit can be found later.
 */
@Composable
fun ExchangeCreditKeptDialog(
    prompt: ExchangeCreditPromptUi,
    isSaving: Boolean,
    // Receives the entered customer name and phone.
    onKeep: (name: String, phone: String) -> Unit,
    // Keeps the credit as a voucher code only, without customer details.
    onKeepCodeOnly: () -> Unit,
    // Called from Cancel, or when the dialog is dismissed while not saving.
    onDismiss: () -> Unit,
) {
    val colors = oraSemanticColors()
    // Re-seed the inputs whenever a different exchange's credit is under review, so one exchange's
    // name/phone can't carry into the next prompt.
    val promptKey = prompt.orderId
    var name by remember(promptKey) { mutableStateOf(prompt.customerName) }
    // Seeded from kenyanMobileLocalDigits of the stored phone rather than the raw value, because
    // this is the form KenyanPhoneField edits.
    var phone by remember(promptKey) { mutableStateOf(kenyanMobileLocalDigits(prompt.customerPhone)) }
    // Recomputed from the current input on every recomposition, so typing a name both enables the
    // confirm button and switches the hint text below.
    val hasName = name.realCustomerName() != null
    AlertDialog(
        onDismissRequest = { if (!isSaving) onDismiss() },
        containerColor = colors.card,
        title = { Text("Keep the exchange credit?", color = colors.text, fontWeight = FontWeight.SemiBold) },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    "The returned items are already back in stock, so the customer's ${prompt.credit.toKsh()} credit can't just disappear. Deleting this order turns it into store credit they can use on a later visit.",
                    color = colors.text,
                    fontSize = 14.sp,
                )
                // The wording depends on the live input, not the original prompt, so it changes as
                // soon as a real name is typed.
                Text(
                    if (hasName) "Check the customer's details so you can find their credit later."
                    else "This exchange has no customer name. Add one so you can find their credit later.",
                    color = colors.muted,
                    fontSize = 13.sp,
                )
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it.toTitleCase().take(60) },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("Customer name") },
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp),
                )
                Text("Phone (optional)", color = colors.muted, fontSize = 12.sp)
                KenyanPhoneField(
                    value = phone,
                    onValueChange = { phone = it },
                    modifier = Modifier.fillMaxWidth(),
                    imeAction = ImeAction.Done,
                )
                // The code is always shown, so it can be handed over whichever keep option is
                // chosen.
                Text("Voucher code ${prompt.code}", color = colors.text, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            }
        },
        confirmButton = {
            // Disabled until the customer has a real name, and while saving.
            TextButton(onClick = { onKeep(name, phone) }, enabled = hasName && !isSaving) {
                Text(if (isSaving) "Saving…" else "Keep credit & delete")
            }
        },
        // Both buttons are disabled while saving.
        dismissButton = {
            // Voucher-only option stacked above Cancel, keeping the credit redeemable by its code alone.
            Column(horizontalAlignment = Alignment.End) {
                // Not gated by hasName, so this is the way to keep the credit when no customer
                // name can be given.
                TextButton(onClick = onKeepCodeOnly, enabled = !isSaving) {
                    Text("Customer has no phone — keep credit as a voucher code", fontSize = 12.sp)
                }
                TextButton(onClick = onDismiss, enabled = !isSaving) {
                    Text("Cancel", color = colors.muted)
                }
            }
        },
    )
}
