/*
 * Renders the exchange-customer part of a return sheet as a stateless view over
 * OrderReturnUiState, sending every edit or pick back up as an OrderReturnAction through onAction
 * rather than keeping local state. The name field, the list of matching customers and the phone
 * field all read from state, so the parent decides what they show after each action. Validation
 * errors appear only once state.showErrors is set, so a fresh sheet opens without flagged fields.
 * Whether the phone is required depends on the store policy, not on anything the user types.
 */
package com.garmenix.project.ui.screens.composables.order.returns

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.domain.models.CreditHolder
import com.garmenix.project.domain.utils.normalizePhone
import com.garmenix.project.domain.utils.realCustomerName
import com.garmenix.project.ui.screens.composables.catalog.customerpicker.CustomerPickerMatchItem
import com.garmenix.project.ui.screens.composables.common.KenyanPhoneField
import com.garmenix.project.ui.screens.composables.common.sheet.SheetNote
import com.garmenix.project.ui.screens.composables.common.sheet.SheetSectionLabel
import com.garmenix.project.ui.screens.orders.returns.OrderReturnAction
import com.garmenix.project.ui.screens.orders.returns.OrderReturnUiState
import com.garmenix.project.ui.theme.OraSemanticColors

/**
 * Captures the customer taking the exchange: a name, matching known customers to pick from,
 * and a phone that is required when the store keeps credit by phone.
 */
@Composable
fun OrderReturnExchangeCustomerSection(
    state: OrderReturnUiState,
    colors: OraSemanticColors,
    onAction: (OrderReturnAction) -> Unit
) {
    // For CreditHolder.PHONE the label drops "(optional)" and an empty or unparseable phone can
    // raise an error; under any other holder the phone never blocks.
    val requiresPhone = state.policy.creditHolder == CreditHolder.PHONE
    // The name counts as invalid when realCustomerName returns null, but only after showErrors is
    // true, so typing alone never turns the field red.
    val nameInvalid = state.showErrors && state.exchangeCustomerName.realCustomerName() == null
    // Missing means normalizePhone returned null for the entered text; with a non-phone policy
    // this stays false whatever is typed.
    val phoneMissing = state.showErrors && requiresPhone &&
            normalizePhone(state.exchangeCustomerPhone) == null

    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        SheetSectionLabel(text = "Who is exchanging?", colors = colors)

        // Keyed on onAction so the same lambda instance is reused across recompositions while the
        // parent's callback is unchanged.
        val onNameChange = remember(onAction) {
            { name: String -> onAction(OrderReturnAction.SetExchangeCustomerName(name)) }
        }
        OutlinedTextField(
            value = state.exchangeCustomerName,
            onValueChange = onNameChange,
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text("Customer name") },
            isError = nameInvalid,
            supportingText = if (nameInvalid) {
                { Text("We need a name to open the new order") }
            } else null,
            singleLine = true,
            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Words),
            shape = RoundedCornerShape(12.dp)
        )

        // With no matches the whole tinted block is left out, so no empty rounded box appears
        // under the name field.
        if (state.exchangeCustomerMatches.isNotEmpty()) {
            Column(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(colors.tile)) {
                // Each row is marked selected by comparing its customerId with
                // state.exchangeCustomerId, and its click lambda is remembered per customer so
                // rows keep stable callbacks.
                state.exchangeCustomerMatches.forEach { customer ->
                    CustomerPickerMatchItem(
                        customer = customer,
                        isSelected = customer.customerId == state.exchangeCustomerId,
                        onClick = remember(onAction, customer) {
                            { onAction(OrderReturnAction.PickExchangeCustomer(customer)) }
                        }
                    )
                }
            }
        }

        // The label text follows requiresPhone, so a store that keeps credit by phone never shows
        // "(optional)".
        Text(
            text = if (requiresPhone) "Phone" else "Phone (optional)",
            color = colors.muted,
            fontSize = 12.sp
        )
        val onPhoneChange = remember(onAction) {
            { phone: String -> onAction(OrderReturnAction.SetExchangeCustomerPhone(phone)) }
        }
        // An error message is passed only when phoneMissing is true; null leaves the field in its
        // normal look.
        KenyanPhoneField(
            value = state.exchangeCustomerPhone,
            onValueChange = onPhoneChange,
            modifier = Modifier.fillMaxWidth(),
            errorMessage = if (phoneMissing) "Your store keeps credit by phone" else null,
            imeAction = ImeAction.Done
        )

        // The note wording describes the exchange flow; the section itself sends no action that
        // changes stock or credit.
        SheetNote(
            text = "Returned items go back into your stock now. The customer's credit stays on the new order " +
                "until they pay, or until you cancel the exchange.",
            containerColor = colors.accentContainer,
            textColor = colors.text
        )
    }
}
