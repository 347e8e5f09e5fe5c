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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.usecases.FieldValidationUseCase
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.user.PinSetupStatus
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

/** Until when [user] is locked out of inventory adjustments by wrong PINs; null when not locked now. */
internal fun pinLockedUntil(userState: UserUiState, user: UserDomain?): Long? =
    userState.inventoryAdjustmentPinLockedUntilEpochMs?.takeIf {
        userState.inventoryAdjustmentPinFailureUserId == user?.userId && it > OraClock.now().toEpochMilliseconds()
    }

/**
 * Checks [pin] against [user]'s stored hash. At an inventory adjustment ([isInventoryAdjustment]) a locked user is
 * refused until the lock ends, a wrong PIN counts towards the business's Failed Attempts and a right one clears the count.
 */
internal fun checkPin(
    pin: String, user: UserDomain?, validation: FieldValidationUseCase, isInventoryAdjustment: Boolean,
    userState: UserUiState, authState: AuthenticationUiState, onUserAction: (UserAction) -> Unit,
): Boolean {
    if (isInventoryAdjustment && pinLockedUntil(userState, user) != null) return false
    val ok = user?.pin?.let { validation.verifyPin(pin, it) } == true
    if (isInventoryAdjustment && user != null) onUserAction(
        if (ok) UserAction.ClearInventoryAdjustmentPinFailures(user)
        else UserAction.RecordInventoryAdjustmentPinFailure(user, authState.authSettings.maxFailedAttempts)
    )
    return ok
}

/**
 * Asks [user] for their 4-digit PIN and checks it against the stored hash. A match reports `true`
 * through [onPinVerified]; a miss shows an error and leaves the dialog open. A user without a PIN
 * sets one first ([UserAction.CreatePinForUser]); once it is saved the check passes. On the app
 * lock ([isAppLock]) the dismiss button reads "Sign out". At an inventory adjustment ([isInventoryAdjustment]) wrong
 * PINs lock the user out for a while ([checkPin]).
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
    isInventoryAdjustment: Boolean = false,
) {
    val validation: FieldValidationUseCase = koinInject()
    var pin by remember(user?.userId) { mutableStateOf("") }
    var wrong by remember(user?.userId) { mutableStateOf(false) }
    // Fixed when the dialog opens, so the saved PIN arriving in [user] does not switch modes.
    val settingUp = remember(user?.userId) { user != null && user.pin.isNullOrBlank() }
    var confirm by remember(user?.userId) { mutableStateOf("") }
    LaunchedEffect(user?.userId) {
        if (isInventoryAdjustment && user != null) onUserAction(UserAction.LoadInventoryAdjustmentPinFailures(user))
    }
    val lockedUntil = pinLockedUntil(userState, user)?.takeIf { isInventoryAdjustment }
    val name = user?.firstName?.takeIf { it.isNotBlank() } ?: userState.currentActiveUser?.firstName.orEmpty()
    LaunchedEffect(settingUp, userState.pinSetupStatus) {
        if (settingUp && userState.pinSetupStatus == PinSetupStatus.Saved) {
            onUserAction(UserAction.ResetPinSetupStatus)
            onPinVerified(true)
        }
    }
    val verify = {
        if (settingUp) {
            wrong = pin != confirm
            if (!wrong && user != null) onUserAction(UserAction.CreatePinForUser(user, pin)) else confirm = ""
        } else {
            val ok = checkPin(pin, user, validation, isInventoryAdjustment, userState, authState, onUserAction)
            wrong = !ok
            if (!ok) pin = ""
            onPinVerified(ok)
        }
    }
    AlertDialog(
        onDismissRequest = { if (!isAppLock) onDismiss() },
        title = {
            Text(
                when {
                    settingUp -> "Set a 4-digit PIN"
                    name.isNotBlank() -> "Enter PIN for $name"
                    else -> "Enter your PIN"
                }
            )
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = pin,
                    onValueChange = { typed -> pin = typed.filter(Char::isDigit).take(PIN_LENGTH); wrong = false },
                    label = { Text("PIN") },
                    singleLine = true,
                    isError = wrong || lockedUntil != null,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword, imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { if (pin.length == PIN_LENGTH && !settingUp) verify() }),
                    supportingText = when {
                        settingUp -> null
                        lockedUntil != null -> ({ Text("Too many wrong PINs. Try again in ${(lockedUntil - OraClock.now().toEpochMilliseconds()) / 60_000 + 1} min.") })
                        wrong -> ({ Text("Wrong PIN. Try again.") })
                        else -> null
                    },
                )
                if (settingUp) {
                    OutlinedTextField(
                        value = confirm,
                        onValueChange = { typed -> confirm = typed.filter(Char::isDigit).take(PIN_LENGTH); wrong = false },
                        label = { Text("Confirm PIN") },
                        singleLine = true,
                        isError = wrong || userState.pinSetupStatus == PinSetupStatus.Failed,
                        enabled = userState.pinSetupStatus != PinSetupStatus.Saving,
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword, imeAction = ImeAction.Done),
                        supportingText = when {
                            wrong -> ({ Text("The PINs don't match.") })
                            userState.pinSetupStatus == PinSetupStatus.Failed -> ({ Text("Couldn't save the PIN. Try again.") })
                            else -> null
                        },
                    )
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = { verify() },
                enabled = pin.length == PIN_LENGTH && (!settingUp || confirm.length == PIN_LENGTH),
            ) { Text(if (settingUp) "Save PIN" else "Verify") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(if (isAppLock) "Sign out" else "Cancel") }
        },
    )
}

private const val PIN_LENGTH = 4
