/*
 * Renders the contact step of registration as a stateless form: the caller owns the email and
 * phone values, their error messages and the change handlers. Typed text leaves through the change
 * callbacks and comes back as new values when the caller recomposes.
 */
package com.garmenix.project.ui.screens.composables.authentication.registration

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.garmenix.project.ui.screens.composables.common.KenyanPhoneField
import com.garmenix.project.ui.screens.composables.common.OraTextField

/**
 * Nothing here validates or calls onStepDone directly; it is only handed to the phone field
 * together with its Done action.
 */
@Composable
fun ContactDetailsStep(
    email: String,
    onEmailChange: (String) -> Unit,
    phoneNumber: String,
    onPhoneNumberChange: (String) -> Unit,
    emailError: String?,
    phoneError: String?,
    onStepDone: () -> Unit
) {
    // Stacks the two fields full width with a 20 dp gap between them.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(20.dp)
    ) {
        // The Next action on the email keyboard lets the user move on to the phone field instead
        // of closing the keyboard.
        OraTextField(
            value = email,
            onValueChange = onEmailChange,
            label = "Email Address",
            leadingIcon = Icons.Default.Email,
            errorMessage = emailError,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Email,
                imeAction = ImeAction.Next
            )
        )
        // As the last field, it uses Done and receives onStepDone, so finishing phone entry ends
        // the step.
        KenyanPhoneField(
            value = phoneNumber,
            onValueChange = onPhoneNumberChange,
            errorMessage = phoneError,
            imeAction = ImeAction.Done,
            onImeAction = onStepDone
        )
    }
}
