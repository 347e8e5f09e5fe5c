/*
 * Collects an account email and hands it to onSubmit; the caller owns the loading flag and the
 * flag that says the link was sent. The typed email lives only in this composable's remembered
 * state. The same value is quoted in the confirmation dialog, which appears while
 * passwordResetEmailSent is true. The dialog's OK button and an outside dismissal both call
 * onDismiss, and the dialog only closes once the caller clears the flag.
 */
package com.garmenix.project.ui.screens.composables.authentication

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/**
 * Asks for the account email and sends the reset link; a dialog confirms once it was sent.
 */
@Composable
fun ForgotPasswordScreenContent(
    isLoading: Boolean,
    passwordResetEmailSent: Boolean,
    isDarkMode: Boolean,
    onBack: () -> Unit,
    onSubmit: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Held with remember, so the text survives recomposition but resets when the screen leaves
    // composition.
    var email by remember { mutableStateOf("") }
    Box(modifier = Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
        Column(
            modifier = Modifier.widthIn(max = 420.dp).fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("Reset your password", style = MaterialTheme.typography.headlineMedium)
            Text("Enter your account email and we'll send you a reset link.", style = MaterialTheme.typography.bodyMedium)
            OutlinedTextField(
                value = email,
                onValueChange = { email = it.trim() },
                label = { Text("Email") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                modifier = Modifier.fillMaxWidth(),
            )
            Button(
                onClick = { onSubmit(email) },
                enabled = email.isNotBlank() && !isLoading,
                modifier = Modifier.fillMaxWidth(),
            ) { Text(if (isLoading) "Sending…" else "Send reset link") }
            TextButton(onClick = onBack) { Text("Back to sign in") }
        }
    }
    // Shown purely from the caller's flag; the email quoted in the dialog is the current field
    // value.
    if (passwordResetEmailSent) {
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = { TextButton(onClick = onDismiss) { Text("OK") } },
            title = { Text("Check your email") },
            text = { Text("We sent a password reset link to $email.") },
        )
    }
}
