/*
 * Renders a centered sign-in form. The email and password live in local remembered state, while
 * loading and error come from the caller's AuthenticationUiState. Pressing the button sends
 * OnSignInClick with the current email and password through the action callback, so the sign-in
 * itself happens outside this composable. The two text links push ForgotPasswordScreen or
 * SignUpScreen onto the Voyager navigator, which leaves this screen on the back stack.
 */
package com.garmenix.project.ui.screens.composables.authentication

import com.garmenix.project.domain.utils.userFacingMessage
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.Navigator
import com.garmenix.project.ui.screens.authentication.AuthenticationAction
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.authentication.ForgotPasswordScreen
import com.garmenix.project.ui.screens.authentication.SignUpScreen

/**
 * The email and password sign-in form, with links to password recovery and owner sign-up.
 */
@Composable
fun SignInWithEmailPass(
    action: (AuthenticationAction) -> Unit,
    navigator: Navigator,
    state: AuthenticationUiState,
) {
    // Held with remember, so the typed values survive recomposition but start empty again if the
    // composable leaves the composition.
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    val canSubmit = email.isNotBlank() && password.isNotBlank() && !state.isLoading

    Box(modifier = Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
        Column(
            modifier = Modifier.widthIn(max = 420.dp).fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("Sign in", style = MaterialTheme.typography.headlineMedium)
            OutlinedTextField(
                value = email,
                onValueChange = { email = it.trim() },
                label = { Text("Email") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                modifier = Modifier.fillMaxWidth(),
            )
            // The password is kept exactly as typed, spaces included, and is only masked on
            // screen.
            OutlinedTextField(
                value = password,
                onValueChange = { password = it },
                label = { Text("Password") },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                modifier = Modifier.fillMaxWidth(),
            )
            // Shown only while the state carries an error; userFacingMessage turns that value into
            // the text the user sees.
            state.errorMessage?.let {
                Text(userFacingMessage(it), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            }
            Button(
                onClick = { action(AuthenticationAction.OnSignInClick(email, password)) },
                enabled = canSubmit,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // The spinner replaces the label while loading, and canSubmit is false then, so
                // the button is also disabled.
                if (state.isLoading) CircularProgressIndicator(modifier = Modifier.padding(2.dp)) else Text("Sign in")
            }
            TextButton(onClick = { navigator.push(ForgotPasswordScreen()) }) { Text("Forgot password?") }
            TextButton(onClick = { navigator.push(SignUpScreen()) }) { Text("New shop? Create an account") }
        }
    }
}
