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
import com.garmenix.project.ui.screens.business.BusinessAction
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.composables.authentication.signin.SignInWithEmailPass
import com.garmenix.project.ui.screens.composables.common.AuthBackgroundPattern
import com.garmenix.project.ui.screens.home.HomeScreen
import com.garmenix.project.ui.screens.user.UserAction
import com.garmenix.project.ui.screens.user.UserScreenModel
import com.garmenix.project.ui.theme.OraTheme

import org.koin.compose.koinInject

class SignInScreen : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val authenticationScreenModel = koinScreenModel<AuthenticationScreenModel>()
        val userScreenModel = koinScreenModel<UserScreenModel>()
        val businessScreenModel = koinScreenModel<BusinessScreenModel>()
        val syncEngine = koinInject<SyncEngine>()

        val authState by authenticationScreenModel.state.collectAsState()
        val businessState by businessScreenModel.state.collectAsState()
        val userState by userScreenModel.state.collectAsState()

        // Resolve dark mode from the persisted theme preference
        val systemTheme = isSystemInDarkTheme()
        // Shows LIGHT until the theme flow's first emission, so the first frame can differ from
        // the stored preference.
        val uiTheme = userState.themeMode.collectAsState(ThemeMode.LIGHT).value
        val isDarkMode = when (uiTheme) {
            ThemeMode.DARK -> true
            ThemeMode.LIGHT -> false
            ThemeMode.SYSTEM -> systemTheme
        }

        // Keyed on Unit, so observation starts only once while this screen stays in the
        // composition.
        LaunchedEffect(Unit) {
            userScreenModel.onAction(UserAction.ObserveThemeMode())
        }

        // Track which businessId we're currently navigating for.
        // null means "not recorded yet". We use this to avoid re-firing.
        var observedBusinessId by remember { mutableStateOf<String?>(null) }
        var hasNavigated by remember { mutableStateOf(false) }
        // Track if business fetch failed
        var businessFetchFailed by remember { mutableStateOf(false) }

        val isLoggedIn = authState.isLoggedIn
        val currentUserId = authState.currentUserId

        // Keyed on both values, so a change of user while still logged in triggers a new fetch.
        LaunchedEffect(isLoggedIn, currentUserId) {
            if (authState.isLoggedIn && authState.currentUserId != null) {
                businessScreenModel.onAction(BusinessAction.GetAllBusinesses())
            }
        }

        // Reset the failure flag and fetch businesses once login succeeds
        LaunchedEffect(authState.isLoggedIn) {
            // A blank id is treated the same as null here and skips the fetch.
            if (authState.isLoggedIn && !authState.currentUserId.isNullOrBlank()) {
                businessFetchFailed = false
                businessScreenModel.onAction(BusinessAction.GetAllBusinesses())
            }
        }

        // Keyed on the event value, so the same event arriving twice in a row does not send a
        // second verification email.
        LaunchedEffect(authState.event) {
            when (authState.event) {
                AuthenticationEvent.SignInSuccess, AuthenticationEvent.SignUpSuccess ->
                    authenticationScreenModel.onAction(AuthenticationAction.SendEmailVerification())

                else -> {}
            }
        }

        // React when businesses finish loading and navigate
        LaunchedEffect(
            businessState.businesses,
            businessState.businessId,
            businessState.isLoading,
            hasNavigated,
            businessState.businessesFetched
        ) {
            // Don't navigate if already done, loading, or no businesses
            if (hasNavigated || businessState.isLoading || businessState.businesses.isEmpty()) {
                // Also waits out an empty or still-loading list. The effect re-runs whenever any
                // of its keys change, so it retries once data arrives.
                return@LaunchedEffect
            }

            // If businessId hasn't been recorded yet, try to auto-select
            if (businessState.businessId == null) {
                // Try to find a business belonging to this user
                val userBusinesses = businessState.businesses.filter { it.userId == authState.currentUserId }
                // Prefers the first business owned by the signed-in user and otherwise falls back
                // to the first business in the list. The list is known to be non-empty at this
                // point.
                val targetBusiness = when {
                    userBusinesses.isNotEmpty() -> userBusinesses.first()
                    businessState.businesses.isNotEmpty() -> businessState.businesses.first() // fallback
                    else -> null
                }

                if (targetBusiness != null) {
                    // Record locally so HomeScreen can find it immediately
                    businessScreenModel.onAction(BusinessAction.RecordSelectedBusiness(targetBusiness))
                    observedBusinessId = targetBusiness.id  // Prevent re-firing
                    businessScreenModel.onAction(BusinessAction.UpdateUserBusinessId(targetBusiness.id))
                    // Set hasNavigated before pushing. Later runs of this effect, caused by the
                    // businessId or loading changes below, then exit at the first guard.
                    hasNavigated = true
                    navigator.push(HomeScreen())
                }
                return@LaunchedEffect
            }

            // businessId is already recorded — navigate immediately
            if (businessState.businessId != observedBusinessId) {
                hasNavigated = true
                navigator.push(HomeScreen())
            }
        }

        OraTheme(isDarkMode) {
            val backgroundColor = if (isDarkMode) {
                MaterialTheme.colorScheme.surface.copy(1f)
                    .compositeOver(MaterialTheme.colorScheme.primary.copy(0.03f))
            } else {
                MaterialTheme.colorScheme.surface.copy(1f)
                    .compositeOver(MaterialTheme.colorScheme.primary.copy(0.05f))
            }

            // safeDrawingPadding keeps the form and dialog clear of system bars and display
            // cutouts, while the background still fills the whole screen.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(backgroundColor)
                    .safeDrawingPadding(),
                contentAlignment = Alignment.TopStart
            ) {

                // Drawn first so the form, spinner and dialog paint on top of it inside the Box.
                AuthBackgroundPattern(
                    icons = listOf(
                        Icons.Outlined.Email,
                        Icons.Outlined.Lock,
                        Icons.Outlined.Person,
                        Icons.Outlined.VpnKey
                    ),
                    isDarkMode = isDarkMode,
                    patternSize = 480.dp
                )


                if (authState.showErrorDialog) {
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
                                    MaterialTheme.colorScheme.error
                                } else {
                                    MaterialTheme.colorScheme.onSurface
                                }
                            )
                        },
                        text = {
                            authState.error?.let {
                                Text(
                                    text = it,
                                    style = MaterialTheme.typography.bodyMedium
                                )
                            }
                        }
                    )
                }

                // There are three states. Logged out shows the form. Logged in but not yet
                // navigated shows the spinner. After navigation nothing is drawn beneath
                // HomeScreen.
                if (!authState.isLoggedIn) {
                    SignInWithEmailPass(
                        action = authenticationScreenModel::onAction,
                        navigator = navigator,
                        state = authState
                    )
                } else if (!hasNavigated) {
                    // Logged in but not yet navigated: show a loading indicator
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            CircularProgressIndicator(
                                color = MaterialTheme.colorScheme.primary
                            )
                            Spacer(modifier = Modifier.height(16.dp))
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
