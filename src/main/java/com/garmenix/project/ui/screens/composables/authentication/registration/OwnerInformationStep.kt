/*
 * Renders the first- and last-name inputs for one registration step and holds no state of its own.
 * The caller supplies both values and their error messages, and gets every edit back through the
 * change callbacks. Pressing Done on the keyboard in the last-name field calls onStepDone, which
 * is the only way this step reports that it is finished. It runs no validation of its own.
 */
package com.garmenix.project.ui.screens.composables.authentication.registration

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp

import com.garmenix.project.ui.screens.composables.common.OraTextField

/**
 * firstNameError and lastNameError go unchanged to each field's errorMessage, so any message shown
 * comes from the caller.
 */
@Composable
fun OwnerInformationStep(
    firstName: String,
    onFirstNameChange: (String) -> Unit,
    lastName: String,
    onLastNameChange: (String) -> Unit,
    firstNameError: String?,
    lastNameError: String?,
    onStepDone: () -> Unit,
) {
    // The two fields are stacked at full width with 20 dp between them. Both ask the keyboard to
    // capitalize each word.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // First Name Field
        OraTextField(
            value = firstName,
            onValueChange = onFirstNameChange,
            label = "First Name",
            leadingIcon = Icons.Default.Person,
            keyboardOptions = KeyboardOptions(
                imeAction = ImeAction.Next
            ),
            capitalization = KeyboardCapitalization.Words,
            errorMessage = firstNameError
        )

        // Last Name Field with IME Action
        OraTextField(
            value = lastName,
            onValueChange = onLastNameChange,
            label = "Last Name",
            leadingIcon = Icons.Default.Person,
            keyboardOptions = KeyboardOptions(
                imeAction = ImeAction.Done
            ),
            keyboardActions = KeyboardActions(onDone = { onStepDone() }),
            capitalization = KeyboardCapitalization.Words,
            errorMessage = lastNameError
        )
    }
}
