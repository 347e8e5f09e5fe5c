/*
 * Renders the authentication settings screen as a Compose form whose state lives in the screen
 * model. Each edit sends the model an action that rewrites one field of the settings, then a
 * second action that marks the form as changed. That changed flag drives three things: it shows
 * the Save button, it makes Back open the unsaved-changes dialog instead of leaving, and it is
 * cleared when the model reports a success message. Network state and a loading flag gate saving
 * and resetting. Biometric enabling goes through a device prompt before the setting is changed.
 */
package com.garmenix.project.ui.screens.profile.composables.authenticationManagement

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cafe.adriel.voyager.navigator.Navigator
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.domain.models.authentication.LoginMethod
import com.garmenix.project.domain.models.authentication.LoginMode
import com.garmenix.project.ui.screens.authentication.AuthenticationAction
import com.garmenix.project.ui.screens.authentication.AuthenticationScreenModel
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.business.BusinessUiState
import com.garmenix.project.ui.screens.composables.common.BackButton
import com.garmenix.project.ui.screens.composables.common.isBiometricAvailable
import com.garmenix.project.ui.screens.composables.common.isBiometricEnrollable
import com.garmenix.project.ui.screens.composables.common.OraSnackbarHost
import com.garmenix.project.ui.screens.composables.common.UnsavedChangesDialog
import com.garmenix.project.ui.screens.composables.common.rememberBiometricPrompt
import com.garmenix.project.ui.screens.composables.common.rememberBiometricEnrollmentLauncher
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/**
 * Reads everything it displays from authState and sends every change back through
 * authenticationScreenModel.onAction. The only state held here is the snackbar host, a coroutine
 * scope and the biometric-unsupported dialog flag. hasGrowthAccess and onUpgradeClick are handed
 * unchanged to the biometric card.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AuthenticationSettingsContent(
    navigator: Navigator,
    authenticationScreenModel: AuthenticationScreenModel,
    authState: AuthenticationUiState,
    businessState: BusinessUiState,
    hasGrowthAccess: Boolean = false,
    onUpgradeClick: () -> Unit = {}
) {
    // Kept in remember so queued snackbars survive recomposition. It is shared by the model's
    // success and error messages and by the biometric confirmation message.
    val snackBarHostState = remember { SnackbarHostState() }
    // Scope tied to this composable's time in composition. Snackbar display and the pop after
    // save-and-exit are launched on it from click callbacks, which are not composable contexts.
    val coroutineScope = rememberCoroutineScope()

    val networkMonitor = koinInject<NetworkMonitor>()
    // Recomposes whenever the monitor's flow emits. While it is false, Save, save-and-exit and
    // reset-confirm are all blocked.
    val isConnected by networkMonitor.isConnected.collectAsState()
    // Both device checks run again on every recomposition rather than being remembered. The
    // biometric card therefore sees current values if enrollment changes while the screen is open.
    val deviceHasBiometrics = isBiometricAvailable()
    val deviceCanEnrollBiometrics = isBiometricEnrollable()
    // Plain remember, not rememberSaveable, so an open unsupported-device dialog is lost on
    // configuration change. This flag never touches the model.
    val showBiometricNotSupportedDialog = remember { mutableStateOf(false) }

    // Enabling biometrics only takes effect through this prompt's success path. There it sets
    // biometricEnabled, marks the form changed and shows a short snackbar. An error leaves the
    // settings untouched.
    val biometricConfirmPrompt = rememberBiometricPrompt(
        onSuccess = {
            authenticationScreenModel.onAction(
                AuthenticationAction.UpdateAuthSettingsState { currentSettings ->
                    currentSettings.copy(biometricEnabled = true)
                }
            )
            authenticationScreenModel.onAction(AuthenticationAction.ToggleHasChanges(true))
            coroutineScope.launch {
                snackBarHostState.showSnackbar("", duration = SnackbarDuration.Short)
            }
        },
        onError = { },
    )
    // Whatever the enrollment result is, the confirm prompt is shown next. The setting still only
    // flips if that prompt succeeds.
    val launchBiometricEnrollment = rememberBiometricEnrollmentLauncher(
        onResult = { biometricConfirmPrompt() },
    )

    // Clear hasChanges once a success message arrives
    LaunchedEffect(authState.successMessage) {
        // The effect is keyed on the message, so it runs each time a new non-null message replaces
        // the old one. Clearing hasChanges hides the Save button and lets Back pop directly.
        if (authState.successMessage != null) {
            authenticationScreenModel.onAction(AuthenticationAction.ToggleHasChanges(false))
        }
    }

    // Unsaved changes dialog
    if (authState.showUnsavedChangesDialog) {
        // Same gate as the Save button, so the dialog cannot offer a save that the button would
        // ignore.
        val isSaveEnabled = isConnected && !authState.isLoading
        // Save-and-exit dispatches the save, closes the dialog and then pops; nothing here waits
        // on the save's outcome. Discard clears the changed flag and asks the model to reload
        // settings for the current business before popping, so the edited values are not left in
        // the model. Dismiss only closes the dialog and keeps the edits.
        UnsavedChangesDialog(
            canSave = isSaveEnabled,
            onSaveAndExit = {
                authenticationScreenModel.onAction(AuthenticationAction.SaveAuthSettings)
                authenticationScreenModel.onAction(
                    AuthenticationAction.ToggleShowUnsavedChangesDialog(
                        false
                    )
                )
                coroutineScope.launch { navigator.pop() }
            },
            onDiscard = {
                authenticationScreenModel.onAction(
                    AuthenticationAction.ToggleShowUnsavedChangesDialog(
                        false
                    )
                )
                authenticationScreenModel.onAction(AuthenticationAction.ToggleHasChanges(false))
                // Refresh authentication settings
                authenticationScreenModel.onAction(AuthenticationAction.RefreshAuthSettingsForCurrentBusiness)
                navigator.pop()
            },
            onDismiss = {
                authenticationScreenModel.onAction(
                    AuthenticationAction.ToggleShowUnsavedChangesDialog(
                        false
                    )
                )
            }
        )
    }

    // Reset dialog
    if (authState.showResetDialog) {
        // Opening this dialog from the top bar only needs the model to be idle. Confirming also
        // needs a connection.
        val isResetEnabled = isConnected && !authState.isLoading
        // Confirming sends the reset first, then closes the dialog and clears hasChanges. This
        // happens because the reset replaces any pending edits, and no Save is needed afterwards.
        ResetAuthSettingsDialog(
            canReset = isResetEnabled,
            onConfirmReset = {
                authenticationScreenModel.onAction(AuthenticationAction.ResetAuthSettingsToDefaults)
                authenticationScreenModel.onAction(AuthenticationAction.ToggleShowResetDialog(false))
                authenticationScreenModel.onAction(AuthenticationAction.ToggleHasChanges(false))
            },
            onDismiss = {
                authenticationScreenModel.onAction(AuthenticationAction.ToggleShowResetDialog(false))
            }
        )
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = "Authentication",
                        style = MaterialTheme.typography.headlineSmall.copy(
                            fontWeight = FontWeight.Bold,
                            fontSize = 24.sp,
                            letterSpacing = 0.5.sp
                        ),
                        color = MaterialTheme.colorScheme.onSurface,
                        modifier = Modifier.padding(start = 8.dp)
                    )
                },
                navigationIcon = {
                    BackButton(
                        onClick = {
                            if (authState.hasChanges) {
                                // With pending edits, Back never leaves directly; the dialog above
                                // decides whether to save, discard or stay.
                                authenticationScreenModel.onAction(
                                    AuthenticationAction.ToggleShowUnsavedChangesDialog(
                                        true
                                    )
                                )
                            } else {
                                // With no pending edits there is nothing to lose, so the screen
                                // pops at once.
                                navigator.pop()
                            }
                        }
                    )
                },
                actions = {
                    // Reset to defaults button
                    OutlinedButton(
                        onClick = {
                            authenticationScreenModel.onAction(AuthenticationAction.ToggleShowResetDialog(true))
                        },
                        modifier = Modifier.padding(end = 8.dp),
                        enabled = !authState.isLoading,
                        colors = ButtonDefaults.outlinedButtonColors(
                            contentColor = MaterialTheme.colorScheme.error
                        ),
                        border = BorderStroke(
                            1.dp,
                            MaterialTheme.colorScheme.error.copy(alpha = 0.5f)
                        )
                    ) {
                        Icon(
                            imageVector = Icons.Default.Refresh,
                            contentDescription = "Reset to Defaults",
                            modifier = Modifier.size(16.dp)
                        )
                        Spacer(modifier = Modifier.width(6.dp))
                        Text(
                            text = "Reset",
                            style = MaterialTheme.typography.labelMedium
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface
                )
            )
        },
        snackbarHost = { OraSnackbarHost(snackBarHostState) },
        floatingActionButton = {
            AnimatedVisibility(
                visible = authState.hasChanges,
                enter = fadeIn(tween(300)) + expandVertically(),
                exit = fadeOut(tween(300)) + shrinkVertically(),
            ) {
                // The button is visible whenever hasChanges is true, even offline or while
                // loading. In those states a tap is silently ignored.
                FloatingActionButton(
                    onClick = {
                        if (isConnected && !authState.isLoading) {
                            // hasChanges stays set until the save succeeds, so a failed save
                            // keeps the edits pending.
                            authenticationScreenModel.onAction(AuthenticationAction.SaveAuthSettings)
                        }
                    },
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary
                ) {
                    Text("Save", modifier = Modifier.padding(horizontal = 16.dp))
                }
            }
        }
    ) { paddingValues ->
        authState.successMessage?.let { message ->
            LaunchedEffect(message) {
                // This effect is keyed on the message text. If the same text arrives twice in a
                // row with no null in between, it is shown once. If successMessage goes back to
                // null, the block leaves composition, so a later identical message starts a fresh
                // effect.
                snackBarHostState.showSnackbar(message)
            }
        }

        // Model errors go to the same snackbar host as success messages. The effect here does not
        // touch hasChanges, so edits stay pending after a failure.
        authState.error?.let { message ->
            LaunchedEffect(message) {
                snackBarHostState.showSnackbar(message)
            }
        }

        // Shown when the biometric card reports that the device cannot support enabling.
        // Dismissing it resets only the local flag.
        if (showBiometricNotSupportedDialog.value) {
            BiometricNotSupportedDialog(
                onDismiss = { showBiometricNotSupportedDialog.value = false }
            )
        }

        // The column is centered and capped at 760dp, then padded 16dp on each side. On a
        // 1000dp-wide window the column is 760dp with 120dp margins, and content is 728dp wide. On
        // a 360dp phone the cap has no effect and content is 328dp wide.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .wrapContentWidth(Alignment.CenterHorizontally)
                .widthIn(max = 760.dp)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            if (!isConnected) {
                item {

                }
            }

            item {

            }

            item {
                SettingsCard(
                    title = "Login Mode",
                    icon = Icons.Default.Person,
                    description = "How many staff accounts can be active on this device"
                ) {
                    // Unlike the other cards, this callback sends a single dedicated
                    // UpdateLoginMode action and no ToggleHasChanges from here.
                    LoginModeSection(
                        selectedMode = authState.authSettings.loginMode,
                        onModeChanged = { loginMode ->
                            authenticationScreenModel.onAction(
                                AuthenticationAction.UpdateLoginMode(
                                    loginMode
                                )
                            )
                        }
                    )
                }
            }

            item {
                SettingsCard(
                    title = "Login Method",
                    icon = Icons.Default.Lock,
                    description = "How staff members authenticate when switching or logging in"
                ) {
                    // The method chosen here also decides whether the password complexity card
                    // below is shown.
                    LoginMethodSection(
                        selectedMethod = authState.authSettings.loginMethod,
                        onMethodChanged = { newMethod ->
                            authenticationScreenModel.onAction(
                                AuthenticationAction.UpdateAuthSettingsState { currentSettings ->
                                    currentSettings.copy(loginMethod = newMethod)
                                }
                            )
                            authenticationScreenModel.onAction(AuthenticationAction.ToggleHasChanges(true))
                        }
                    )
                }
            }

            item {
                // Only PASSWORD and BOTH show this card; any other LoginMethod value hides it. A
                // complexity chosen earlier stays in the settings while the card is hidden.
                androidx.compose.animation.AnimatedVisibility(
                    visible = authState.authSettings.loginMethod == LoginMethod.PASSWORD ||
                            authState.authSettings.loginMethod == LoginMethod.BOTH,
                    enter = fadeIn(tween(300)) + expandVertically(),
                    exit = fadeOut(tween(300)) + shrinkVertically(),
                ) {
                    SettingsCard(
                        title = "Password Complexity",
                        icon = Icons.Default.Security,
                        description = "Set password strength requirements"
                    ) {
                        PasswordComplexitySection(
                            selectedComplexity = authState.authSettings.passwordComplexity,
                            onComplexityChanged = { newComplexity ->
                                authenticationScreenModel.onAction(
                                    AuthenticationAction.UpdateAuthSettingsState { currentSettings ->
                                        currentSettings.copy(passwordComplexity = newComplexity)
                                    }
                                )
                                authenticationScreenModel.onAction(AuthenticationAction.ToggleHasChanges(true))
                            }
                        )
                    }
                }
            }

            item {
                // A null sessionTimeout hides the card entirely rather than showing an empty
                // selector.
                androidx.compose.animation.AnimatedVisibility(
                    visible = authState.authSettings.sessionTimeout != null,
                    enter = fadeIn(tween(300)) + expandVertically(),
                    exit = fadeOut(tween(300)) + shrinkVertically(),
                ) {
                    SettingsCard(
                        title = "Session Timeout",
                        icon = Icons.Default.Timer,
                        description = "Set automatic logout time"
                    ) {
                        // AnimatedVisibility keeps its content composed during the exit animation.
                        // The timeout can therefore already be null here while the card fades out,
                        // and this null check skips the section in that case.
                        authState.authSettings.sessionTimeout?.let {
                            SessionTimeoutSection(
                                selectedTimeout = it,
                                onTimeoutChanged = { newTimeout ->
                                    authenticationScreenModel.onAction(
                                        AuthenticationAction.UpdateAuthSettingsState { currentSettings ->
                                            currentSettings.copy(sessionTimeout = newTimeout)
                                        }
                                    )
                                    authenticationScreenModel.onAction(AuthenticationAction.ToggleHasChanges(true))
                                }
                            )
                        }
                    }
                }
            }
            // Always shown, whatever the mode or method. The new value goes into maxFailedAttempts
            // through the same copy-then-mark-changed pattern.
            item {
                SettingsCard(
                    title = "Failed Attempts",
                    icon = Icons.Default.Warning,
                    description = "Set maximum login attempts before lockout"
                ) {
                    MaxFailedAttemptsSection(
                        currentMax = authState.authSettings.maxFailedAttempts,
                        onMaxChange = {
                            authenticationScreenModel.onAction(
                                AuthenticationAction.UpdateAuthSettingsState { currentSettings ->
                                    currentSettings.copy(maxFailedAttempts = it)
                                }
                            )
                            authenticationScreenModel.onAction(AuthenticationAction.ToggleHasChanges(true))
                        }
                    )
                }
            }

            item {
                // Needs MULTI mode and a non-null timeout. This card edits sessionTimeout too, and
                // both cards read the same field, so a change made in either one shows in both.
                androidx.compose.animation.AnimatedVisibility(
                    visible = authState.authSettings.loginMode == LoginMode.MULTI &&
                            authState.authSettings.sessionTimeout != null,
                    enter = fadeIn(tween(300)) + expandVertically(),
                    exit = fadeOut(tween(300)) + shrinkVertically(),
                ) {
                    // The visibility condition is repeated because the exit animation still
                    // composes this content after the state has changed. Without it, the !! below
                    // would throw when sessionTimeout becomes null.
                    if (authState.authSettings.loginMode == LoginMode.MULTI &&
                        authState.authSettings.sessionTimeout != null
                    ) {
                        SettingsCard(
                            title = "Session Management",
                            icon = Icons.Default.Timer,
                            description = "Configure session timeout and behavior"
                        ) {
                            // Each of the five callbacks writes exactly one field through a copy
                            // of the current settings, then marks the form changed. The other
                            // fields pass through unchanged.
                            SessionManagementSection(
                                selectedTimeout = authState.authSettings.sessionTimeout!!,
                                autoLogoutEnabled = authState.authSettings.autoLogoutEnabled,
                                requirePinOnAppOpen = authState.authSettings.requirePinOnAppOpen,
                                requirePinOnAppResume = authState.authSettings.requirePinOnAppResume,
                                appLockTimeoutMinutes = authState.authSettings.appLockTimeoutMinutes,
                                onSessionTimeoutChanged = { newTimeout ->
                                    authenticationScreenModel.onAction(
                                        AuthenticationAction.UpdateAuthSettingsState { currentSettings ->
                                            currentSettings.copy(sessionTimeout = newTimeout)
                                        }
                                    )
                                    authenticationScreenModel.onAction(AuthenticationAction.ToggleHasChanges(true))
                                },
                                onAutoLogoutChange = { enabled ->
                                    authenticationScreenModel.onAction(
                                        AuthenticationAction.UpdateAuthSettingsState { currentSettings ->
                                            currentSettings.copy(autoLogoutEnabled = enabled)
                                        }
                                    )
                                    authenticationScreenModel.onAction(AuthenticationAction.ToggleHasChanges(true))
                                },
                                onRequirePinOnAppOpenChange = { enabled ->
                                    authenticationScreenModel.onAction(
                                        AuthenticationAction.UpdateAuthSettingsState { currentSettings ->
                                            currentSettings.copy(requirePinOnAppOpen = enabled)
                                        }
                                    )
                                    authenticationScreenModel.onAction(AuthenticationAction.ToggleHasChanges(true))
                                },
                                onRequirePinOnAppResumeChange = { enabled ->
                                    authenticationScreenModel.onAction(
                                        AuthenticationAction.UpdateAuthSettingsState { currentSettings ->
                                            currentSettings.copy(requirePinOnAppResume = enabled)
                                        }
                                    )
                                    authenticationScreenModel.onAction(AuthenticationAction.ToggleHasChanges(true))
                                },
                                onAppLockTimeoutChange = { timeout ->
                                    authenticationScreenModel.onAction(
                                        AuthenticationAction.UpdateAuthSettingsState { currentSettings ->
                                            currentSettings.copy(appLockTimeoutMinutes = timeout)
                                        }
                                    )
                                    authenticationScreenModel.onAction(AuthenticationAction.ToggleHasChanges(true))
                                }
                            )
                        }
                    }
                }
            }

            item {
                SettingsCard(
                    title = "Biometric Unlock",
                    icon = Icons.Default.Fingerprint,
                    description = "Allow fingerprint or face unlock on the app lock screen"
                ) {
                    // Gets the device flags and four enable or disable routes; which enable route
                    // runs is decided inside the section. Disabling skips any prompt and writes
                    // false directly, while every enable route ends at biometricConfirmPrompt or
                    // the unsupported dialog.
                    BiometricUnlockSection(
                        enabled = authState.authSettings.biometricEnabled,
                        hasGrowthAccess = hasGrowthAccess,
                        deviceHasBiometrics = deviceHasBiometrics,
                        deviceCanEnrollBiometrics = deviceCanEnrollBiometrics,
                        onUpgradeClick = onUpgradeClick,
                        onEnableWithBiometrics = biometricConfirmPrompt,
                        onEnableWithEnrollment = launchBiometricEnrollment,
                        onEnableUnsupported = { showBiometricNotSupportedDialog.value = true },
                        onDisabled = {
                            authenticationScreenModel.onAction(
                                AuthenticationAction.UpdateAuthSettingsState { currentSettings ->
                                    currentSettings.copy(biometricEnabled = false)
                                }
                            )
                            authenticationScreenModel.onAction(AuthenticationAction.ToggleHasChanges(true))
                        }
                    )
                }
            }

            item {

            }
        }
    }
}
