package com.garmenix.project.ui.screens.composables.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.usecases.FieldValidationUseCase
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.user.UserAction
import com.garmenix.project.ui.screens.user.UserUiState
import org.koin.compose.koinInject
import com.garmenix.project.ui.screens.authentication.BiometricUnlockEnabler

/**
 * Turns on fingerprint unlock via [BiometricUnlockEnabler], then reports the PIN as verified
 * (`true`) through [onVerified].
 */
suspend fun turnOnFingerprintPrompt(
    biometricUnlockEnabler: BiometricUnlockEnabler,
    onVerified: (Boolean) -> Unit,
) {
    biometricUnlockEnabler.enable()
    // onVerified runs only after enable() returns; if enable() throws, it is never called.
    onVerified(true)
}

/**
 * Asks [user] for their 4-digit PIN and checks it against the stored hash. A match reports `true`
 * through [onPinVerified]; a miss shows an error and leaves the dialog open. On the app lock
 * ([isAppLock]) the dismiss button reads "Sign out".
 */
@Composable
fun PinVerificationDialog(
    onDismiss: () -> Unit,
    onPinVerified: (Boolean) -> Unit,
    userState: UserUiState,
    onUserAction: (UserAction) -> Unit,
    user: UserDomain?,
    authState: AuthenticationUiState,
    isAppLock: Boolean = false,
) {
    val validation: FieldValidationUseCase = koinInject()
    var pin by remember(user?.userId) { mutableStateOf("") }
    var wrong by remember(user?.userId) { mutableStateOf(false) }
    val name = user?.firstName?.takeIf { it.isNotBlank() } ?: userState.currentActiveUser?.firstName.orEmpty()
    val verify = {
        val stored = user?.pin
        val ok = stored != null && validation.verifyPin(pin, stored)
        wrong = !ok
        if (!ok) pin = ""
        onPinVerified(ok)
    }
    AlertDialog(
        onDismissRequest = { if (!isAppLock) onDismiss() },
        title = { Text(if (name.isNotBlank()) "Enter PIN for $name" else "Enter your PIN") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = pin,
                    onValueChange = { typed -> pin = typed.filter(Char::isDigit).take(PIN_LENGTH); wrong = false },
                    label = { Text("PIN") },
                    singleLine = true,
                    isError = wrong,
                    enabled = !authState.isLoading,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword, imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { if (pin.length == PIN_LENGTH) verify() }),
                    supportingText = if (wrong) ({ Text("Wrong PIN. Try again.") }) else null,
                )
            }
        },
        confirmButton = {
            TextButton(onClick = { verify() }, enabled = pin.length == PIN_LENGTH) { Text("Verify") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(if (isAppLock) "Sign out" else "Cancel") }
        },
    )
}

private const val PIN_LENGTH = 4
