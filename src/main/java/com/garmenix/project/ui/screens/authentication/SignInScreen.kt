/*
 * Builds the sign-in screen for a Voyager navigator. It takes the authentication, user and
 * business screen models and a sync engine from Koin, collects their state flows, and passes them
 * to effect helpers that run as coroutines keyed on auth and business state. Login state decides
 * what is drawn: the email-and-password form while logged out, a loading spinner while logged in
 * but not yet navigated, and an error dialog over either one whenever the auth state asks for it.
 * The remembered flags hasNavigated and observedBusinessId are shared between the composition and
 * the navigation helper, and the spinner shows only while hasNavigated is false.
 */
package com.garmenix.project.ui.screens.authentication

import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.VpnKey
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

import com.garmenix.project.data.sync.SyncEngine
import com.garmenix.project.domain.models.ThemeMode
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.composables.authentication.SignInWithEmailPass
import com.garmenix.project.ui.screens.composables.common.AuthBackgroundPattern
import com.garmenix.project.ui.screens.user.UserScreenModel
import com.garmenix.project.ui.theme.OraTheme

import org.koin.compose.koinInject

class SignInScreen : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow throws if no Voyager navigator is provided above this screen, so the
        // screen must be pushed through a Navigator.
        val navigator = LocalNavigator.currentOrThrow
        // koinScreenModel ties each model's lifetime to this Screen, so the instances survive
        // recomposition and configuration changes.
        val authenticationScreenModel = koinScreenModel<AuthenticationScreenModel>()
        val userScreenModel = koinScreenModel<UserScreenModel>()
        val businessScreenModel = koinScreenModel<BusinessScreenModel>()
        val syncEngine = koinInject<SyncEngine>()

        // Kept as State objects, not only as delegated values, so the helpers get a handle they
        // can read again after launch instead of the value captured when their coroutine started.
        val authStateDelegate = authenticationScreenModel.state.collectAsState()
        val businessStateDelegate = businessScreenModel.state.collectAsState()
        val authState by authStateDelegate
        val userState by userScreenModel.state.collectAsState()

        // Resolve dark mode from the persisted theme preference
        val systemTheme = isSystemInDarkTheme()
        // themeMode is itself a flow inside the user state, and LIGHT is used until it first
        // emits, so a stored dark preference can show one light frame first.
        val uiTheme = userState.themeMode.collectAsState(ThemeMode.LIGHT).value
        // For example, SYSTEM with the device in dark mode gives true, while DARK gives true
        // regardless of the device setting.
        val isDarkMode = when (uiTheme) {
            ThemeMode.DARK -> true
            ThemeMode.LIGHT -> false
            ThemeMode.SYSTEM -> systemTheme
        }

        // The Unit key makes this run once each time the screen enters composition, not on every
        // recomposition.
        LaunchedEffect(Unit) {
            observeDarkModeEffect(userScreenModel)
        }

        // Track which businessId we're currently navigating for.
        // null means "not recorded yet". We use this to avoid re-firing.
        val observedBusinessId = remember { mutableStateOf<String?>(null) }
        // Starts false and picks between the spinner and an empty box once the user is logged in;
        // it is remembered, so it persists while the effects below restart.
        val hasNavigated = remember { mutableStateOf(false) }
        // Track if business fetch failed
        val businessFetchFailed = remember { mutableStateOf(false) }

        // Keyed on both values, so a change of user while still logged in loads that user's
        // businesses.
        LaunchedEffect(authState.isLoggedIn, authState.currentUserId) {
            initializeBusinessFromPreferencesEffect(businessScreenModel, authStateDelegate)
        }

        // Reports a failure when the businesses have not loaded within the timeout.
        LaunchedEffect(authState.isLoggedIn) {
            // Cleared before each timeout run, so a failure recorded under the previous login
            // state does not carry over when isLoggedIn flips.
            businessFetchFailed.value = false
            businessFetchTimeoutEffect(businessScreenModel, authenticationScreenModel, authStateDelegate, businessFetchFailed)
        }

        // Keys are compared by equality, so a new event restarts the helper, but the same event
        // value arriving twice in a row does not.
        LaunchedEffect(authState.event) {
            consumeAuthEventEffect(authenticationScreenModel, authStateDelegate)
        }

        // React when businesses finish loading and navigate
        LaunchedEffect(
            businessStateDelegate.value.businesses,
            businessStateDelegate.value.businessId,
            businessStateDelegate.value.isLoading,
            businessStateDelegate.value.businessesFetched,
            authState.isLoggedIn,
        ) {
            // A change to any of the five keys cancels the running helper and starts a new one,
            // and the remembered hasNavigated and observedBusinessId carry across those restarts.
            businessNavigationEffect(
                navigator,
                businessScreenModel,
                syncEngine,
                businessStateDelegate,
                authStateDelegate,
                hasNavigated,
                observedBusinessId,
            )
        }

        // Every colour below is read from the scheme OraTheme installs for the resolved dark-mode
        // flag.
        OraTheme(isDarkMode) {
            val backgroundColor = if (isDarkMode) {
                MaterialTheme.colorScheme.surface.copy(1f)
                    .compositeOver(MaterialTheme.colorScheme.primary.copy(0.03f))
            } else {
                MaterialTheme.colorScheme.surface.copy(1f)
                    .compositeOver(MaterialTheme.colorScheme.primary.copy(0.05f))
            }

            // safeDrawingPadding keeps the pattern, the form and the spinner clear of system bars
            // and display cutouts.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(backgroundColor)
                    .safeDrawingPadding(),
                contentAlignment = Alignment.TopStart
            ) {

                AuthBackgroundPattern(
                    icons = listOf(
                        Icons.Outlined.Email,
                        Icons.Outlined.Lock,
                        Icons.Outlined.Person,
                        Icons.Outlined.VpnKey
                    ),
                    isDarkMode = isDarkMode,
                    excludeWidth = 480.dp
                )


                if (authState.showErrorDialog) {
                    // Dismissing outside the dialog and tapping OK both send
                    // ToggleErrorDialog(false), so the dialog is only hidden by a state change
                    // from the screen model.
                    AlertDialog(
                        onDismissRequest = {
                            authenticationScreenModel.onAction(
                                AuthenticationAction.ToggleErrorDialog(false)
                            )
                        },
                        confirmButton = {
                            TextButton(
                                onClick = {
                                    authenticationScreenModel.onAction(
                                        AuthenticationAction.ToggleErrorDialog(
                                            false
                                        )
                                    )
                                }
                            ) {
                                Text("OK")
                            }
                        },
                        title = {
                            Text(
                                text = authState.errorTitle ?: "Error",
                                style = MaterialTheme.typography.headlineMedium,
                                color = if (authState.errorTitle == null) {
                                    // A missing errorTitle gives the fallback "Error" in the error
                                    // colour, while a supplied title is drawn in the normal
                                    // onSurface colour.
                                    MaterialTheme.colorScheme.error
                                } else {
                                    MaterialTheme.colorScheme.onSurface
                                }
                            )
                        },
                        text = {
                            authState.error?.let {
                                // With a null error the dialog shows only its title and button.
                                Text(
                                    text = it,
                                    style = MaterialTheme.typography.bodyMedium
                                )
                            }
                        }
                    )
                }

                // The form receives onAction as a function reference, so all of its input flows
                // back through the authentication screen model.
                if (!authState.isLoggedIn) {
                    SignInWithEmailPass(
                        action = authenticationScreenModel::onAction,
                        navigator = navigator,
                        state = authState
                    )
                } else if (!hasNavigated.value) {
                    // Logged in but not yet navigated: show a loading indicator
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // The progress indicator has no progress value, so it spins
                            // indefinitely until hasNavigated becomes true.
                            CircularProgressIndicator(
                                color = MaterialTheme.colorScheme.primary
                            )
                            Spacer(modifier = Modifier.height(16.dp))
                            // Once hasNavigated is true while logged in, neither branch matches
                            // and only the background and pattern stay visible.
                            Text(
                                text = "Loading your workspace\u2026",
                                style = MaterialTheme.typography.bodyLarge,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
                }
            }
        }
    }
}
