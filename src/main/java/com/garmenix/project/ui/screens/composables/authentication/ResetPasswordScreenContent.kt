/*
 * Collects a new password twice and passes the first entry to onCompletePasswordReset once both
 * entries match. Both entries live in remembered local state, and the mismatch flag is recomputed
 * from them on every recomposition. The caller supplies the loading flag and any error message to
 * show under the fields. Unlike the email form, the entries are not trimmed, so spaces count as
 * part of the password.
 */
package com.garmenix.project.ui.screens.composables.authentication

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

/**
 * New-password form opened from the recovery link; both entries must match before saving.
 */
@Composable
fun ResetPasswordScreenContent(
    isLoading: Boolean,
    isError: String?,
    userDetail: String?,
    isDarkMode: Boolean,
    onCompletePasswordReset: (String) -> Unit,
) {
    var newPassword by remember { mutableStateOf("") }
    var confirmation by remember { mutableStateOf("") }
    // A mismatch is flagged only once something is typed in the confirmation, so an empty second
    // field shows no error. For example, "abc" against "ab" is a mismatch, while an empty
    // confirmation is not.
    val mismatch = confirmation.isNotEmpty() && confirmation != newPassword
    Box(modifier = Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
        Column(
            modifier = Modifier.widthIn(max = 420.dp).fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("Choose a new password", style = MaterialTheme.typography.headlineMedium)
            OutlinedTextField(
                value = newPassword,
                onValueChange = { newPassword = it },
                label = { Text("New password") },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = confirmation,
                onValueChange = { confirmation = it },
                label = { Text("Confirm password") },
                singleLine = true,
                isError = mismatch,
                supportingText = if (mismatch) ({ Text("Passwords don't match") }) else null,
                visualTransformation = PasswordVisualTransformation(),
                modifier = Modifier.fillMaxWidth(),
            )
            // The parameter holds an error message rather than a flag; null shows nothing.
            isError?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
            Button(
                onClick = { onCompletePasswordReset(newPassword) },
                enabled = newPassword.isNotBlank() && newPassword == confirmation && !isLoading,
                modifier = Modifier.fillMaxWidth(),
            ) { Text(if (isLoading) "Saving…" else "Save password") }
        }
    }
}
