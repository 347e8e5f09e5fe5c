/*
 * Renders a bordered card for entering a new customer in the customer picker, holding no state and
 * sending every interaction to the caller as a CustomerPickerAction. Field edits go up as
 * FormChanged, Cancel sends CancelNewCustomer, and both the Save button and the keyboard Done
 * action send SaveNewCustomer through one shared guard. Saving is allowed only when the form has a
 * name and no save is running.
 */
package com.garmenix.project.ui.screens.composables.catalog.customerpicker

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.ui.screens.catalog.customerpicker.CustomerPickerAction
import com.garmenix.project.ui.screens.customers.form.CustomerForm
import com.garmenix.project.ui.screens.customers.form.CustomerFormFieldsComponent
import com.garmenix.project.ui.theme.oraSemanticColors

@Composable
fun CustomerPickerNewCustomerSection(
    form: CustomerForm,
    isSaving: Boolean,
    saveLabel: String,
    onAction: (CustomerPickerAction) -> Unit,
) {
    val colors = oraSemanticColors()
    // A named form with isSaving true gives false, so taps during an in-flight save do nothing.
    val canSave = form.hasName && !isSaving
    // The check lives in the lambda because the fields' Done action ignores the button's enabled
    // flag, so without it Done could submit a nameless form or a second save.
    val submit = { if (canSave) onAction(CustomerPickerAction.SaveNewCustomer) }
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = colors.card,
        border = BorderStroke(1.dp, colors.cardBorder),
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text("New customer", color = colors.text, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            // Edits are not applied here; the caller must pass the changed form back in as form,
            // or typing has no visible effect.
            CustomerFormFieldsComponent(
                form = form,
                onFormChange = { onAction(CustomerPickerAction.FormChanged(it)) },
                onDone = submit,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                TextButton(
                    onClick = { onAction(CustomerPickerAction.CancelNewCustomer) },
                    modifier = Modifier.weight(1f).height(48.dp),
                ) {
                    Text("Cancel", color = colors.accent, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                }
                Button(
                    onClick = submit,
                    modifier = Modifier.weight(1f).height(48.dp),
                    enabled = canSave,
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = colors.accent,
                        contentColor = colors.onAccent,
                    ),
                ) {
                    Text(
                        if (isSaving) "Saving…" else saveLabel,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }
    }
}
