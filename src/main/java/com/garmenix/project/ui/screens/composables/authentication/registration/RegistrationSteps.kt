/*
 * Provides the building blocks of a multi-step sign-up wizard: a step progress header, the
 * business-type choice, the password-and-terms step and the Back/Next button row. None of them
 * holds state. Values, validation errors and step numbers come in as parameters, and every change
 * goes out through callbacks, so the caller owns the step counter and all validation.
 * NavigationButtons uses step and stepsCount to choose between Back and a return to sign-in, and
 * between Next and Create account.
 */
package com.garmenix.project.ui.screens.composables.authentication.registration

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.Navigator
import com.garmenix.project.domain.models.supabase.BusinessType

/** Step progress of the sign-up wizard: "Step 2 of 5" over a bar. */
@Composable
fun EnhancedProgressIndicator(currentStep: Int, totalSteps: Int, modifier: Modifier = Modifier) {
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text("Step $currentStep of $totalSteps", style = MaterialTheme.typography.labelMedium)
        // The bar fills currentStep divided by totalSteps, with the divisor floored at 1 so zero
        // steps cannot divide by zero. For example, step 2 of 5 fills 0.4.
        LinearProgressIndicator(
            progress = { currentStep.toFloat() / totalSteps.coerceAtLeast(1) },
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * The when has no else branch, so adding a BusinessType entry stops compilation until it gets a
 * label here.
 */
private fun BusinessType.registrationLabel(): String = when (this) {
    BusinessType.SalesStore -> "Shop / retail store"
    BusinessType.RestaurantStore -> "Restaurant or café"
    BusinessType.ManufacturingStore -> "Manufacturing"
    BusinessType.Supermarket -> "Supermarket"
    BusinessType.Pharmacy -> "Pharmacy"
    BusinessType.Warehouse -> "Warehouse"
}

/** First step: one selectable card per business type. */
@Composable
fun BusinessTypeSelectionStep(
    selectedType: BusinessType?,
    onTypeSelect: (BusinessType) -> Unit,
    error: String?,
) {
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Iterates BusinessType.entries, so the cards follow enum declaration order and every type
        // gets exactly one card.
        BusinessType.entries.forEach { type ->
            val selected = type == selectedType
            Card(
                modifier = Modifier.fillMaxWidth().clickable { onTypeSelect(type) },
                colors = if (selected) {
                    CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)
                } else {
                    CardDefaults.cardColors()
                },
            ) {
                Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    RadioButton(selected = selected, onClick = { onTypeSelect(type) })
                    Text(type.registrationLabel(), style = MaterialTheme.typography.bodyLarge)
                }
            }
        }
        // The error line appears below the cards only when error is non-null.
        error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
    }
}

/** Last step: password, its confirmation and the terms. */
@Composable
fun SecuritySetupStep(
    password: String,
    onPasswordChange: (String) -> Unit,
    confirmPassword: String,
    onConfirmPasswordChange: (String) -> Unit,
    passwordError: String?,
    confirmPasswordError: String?,
    acceptedTerms: Boolean,
    onAcceptedTermsChange: (Boolean) -> Unit,
    termsError: String?,
    onNextStep: () -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // A non-null passwordError both marks the field as an error and becomes its supporting
        // text; null removes both.
        OutlinedTextField(
            value = password,
            onValueChange = onPasswordChange,
            label = { Text("Password") },
            singleLine = true,
            isError = passwordError != null,
            supportingText = passwordError?.let { { Text(it) } },
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Next),
            modifier = Modifier.fillMaxWidth(),
        )
        // Pressing Done on this field's keyboard calls onNextStep directly. This step checks
        // nothing itself, so matching passwords and accepted terms must be validated by whatever
        // onNextStep triggers.
        OutlinedTextField(
            value = confirmPassword,
            onValueChange = onConfirmPasswordChange,
            label = { Text("Confirm password") },
            singleLine = true,
            isError = confirmPasswordError != null,
            supportingText = confirmPasswordError?.let { { Text(it) } },
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { onNextStep() }),
            modifier = Modifier.fillMaxWidth(),
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The checkbox only reports the new value; it stays as shown until the caller passes
            // acceptedTerms back.
            Checkbox(checked = acceptedTerms, onCheckedChange = onAcceptedTermsChange)
            Text("I accept the terms of service and privacy policy", style = MaterialTheme.typography.bodyMedium)
        }
        termsError?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
    }
}

/** Back / Next (Create account on the last step); the first step offers sign-in instead of Back. */
@Composable
fun NavigationButtons(
    step: Int,
    stepsCount: Int,
    isLoading: Boolean,
    canSubmit: Boolean,
    stepFieldsValid: Boolean,
    onPreviousStep: () -> Unit,
    onAdvanceStep: () -> Unit,
    navigator: Navigator,
) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // Steps start at 1. On step 1 the left slot pops the navigator back to the previous screen
        // instead of calling onPreviousStep.
        if (step > 1) {
            OutlinedButton(onClick = onPreviousStep, enabled = !isLoading, modifier = Modifier.weight(1f)) { Text("Back") }
        } else {
            TextButton(onClick = { navigator.pop() }, enabled = !isLoading, modifier = Modifier.weight(1f)) {
                Text("I have an account")
            }
        }
        // Uses >= so any step past stepsCount still counts as the last. With stepsCount 5, steps 5
        // and 6 both read Create account.
        val last = step >= stepsCount
        // Enabled only when not loading and the current step's fields are valid. Next and Create
        // account share onAdvanceStep, so the caller tells them apart by step.
        Button(
            onClick = onAdvanceStep,
            enabled = !isLoading && stepFieldsValid,
            modifier = Modifier.weight(1f),
        ) { Text(if (isLoading) "Please wait…" else if (last) "Create account" else "Next") }
    }
}
