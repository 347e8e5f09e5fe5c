/*
 * Shows a lock screen that holds the app until the active operator re-enters their PIN. It reads
 * auth, business and user state from three Koin-provided screen models. It then finds the user
 * record that matches the current business and operator, and asks the user model to fetch and
 * observe that user. A spinner shows until the record is found. After that, a PIN dialog takes
 * over: a successful check marks the app unlocked and replaces the whole navigation stack with the
 * main navigation page, while dismissing the dialog signs the user out.
 */
package com.garmenix.project.ui.screens.authentication

import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Fingerprint
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Shield
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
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
import com.garmenix.project.domain.models.ThemeMode
import com.garmenix.project.domain.usecases.FieldValidationUseCase
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.composables.common.AuthBackgroundPattern
import com.garmenix.project.ui.screens.composables.common.PinVerificationDialog
import com.garmenix.project.ui.screens.composables.navigation.NavigationPage
import com.garmenix.project.ui.screens.user.UserAction
import com.garmenix.project.ui.screens.user.UserScreenModel
import com.garmenix.project.ui.theme.OraTheme
import org.koin.compose.koinInject

class AppLockScreen : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val authScreenModel = koinScreenModel<AuthenticationScreenModel>()
        val businessScreenModel = koinScreenModel<BusinessScreenModel>()
        val userScreenModel = koinScreenModel<UserScreenModel>()
        val fieldValidationUseCase = koinInject<FieldValidationUseCase>()

        val authState by authScreenModel.state.collectAsState()
        val businessState by businessScreenModel.state.collectAsState()
        val userState by userScreenModel.state.collectAsState()

        val isSystemDarkMode = isSystemInDarkTheme()
        // Until the stored theme flow emits, LIGHT is used, so the first frame can be light even
        // when the saved setting is dark.
        val themeMode by userState.themeMode.collectAsState(initial = ThemeMode.LIGHT)
        // SYSTEM follows the device setting read just above, so the lock screen tracks system dark
        // mode changes.
        val isDarkMode = when (themeMode) {
            ThemeMode.DARK -> true
            ThemeMode.LIGHT -> false
            ThemeMode.SYSTEM -> isSystemDarkMode
        }

        var pin by remember { mutableStateOf("") }
        var error by remember { mutableStateOf<String?>(null) }

        val activeBusinessId = businessState.businessId
        // The operator id wins over the signed-in account id; with activeOperatorId "op1" and
        // currentUserId "u1", "op1" is used, and the account id applies only when no operator is
        // set.
        val activeUserId = userState.activeOperatorId ?: authState.currentUserId
        // The cached current user is accepted only if both its user id and business id match;
        // otherwise the fetched list is searched under the same rule, and the result is null when
        // neither matches.
        val activeUser = userState.currentActiveUser?.takeIf {
            it.userId == activeUserId && it.businessId == activeBusinessId
        } ?: userState.usersList.find {
            it.userId == activeUserId && it.businessId == activeBusinessId
        }

        // Keyed on both ids so it runs again whenever either changes; users are fetched only for a
        // non-blank business id, and the user is observed only when the user id is also non-blank.
        LaunchedEffect(activeBusinessId, activeUserId) {
            if (!activeBusinessId.isNullOrBlank()) {
                userScreenModel.onAction(UserAction.FetchUsers(activeBusinessId))
                if (!activeUserId.isNullOrBlank()) {
                    userScreenModel.onAction(UserAction.ObserveUser(activeUserId, activeBusinessId))
                }
            }
        }

        OraTheme(darkTheme = isDarkMode) {
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.primary.copy(alpha = if (isDarkMode) 0.03f else 0.05f).compositeOver(MaterialTheme.colorScheme.surface.copy(alpha = 1f)))
                    .padding(24.dp)
            ) {
                AuthBackgroundPattern(
                    icons = listOf(
                        Icons.Outlined.Lock,
                        Icons.Outlined.Fingerprint,
                        Icons.Outlined.Shield,
                        Icons.Outlined.VisibilityOff
                    ),
                    isDarkMode = isDarkMode,
                    excludeWidth = 480.dp
                )

                // The spinner also stays indefinitely when either id is blank, since nothing is
                // fetched in that case.
                if (activeUser == null) {
                    CircularProgressIndicator()
                } else {
                    PinVerificationDialog(
                        // Dismissing the lock signs the user out
                        {
                            authScreenModel.onAction(AuthenticationAction.SignOut)
                        },
                        { verified ->
                            if (verified) {
                                // Only a successful check acts here; a false result leaves the
                                // lock in place.
                                authScreenModel.onAction(AuthenticationAction.MarkAppUnlocked)
                                // replaceAll clears the back stack, so back navigation cannot
                                // return to the lock screen.
                                navigator.replaceAll(NavigationPage())
                            }
                        },
                        userState,
                        userScreenModel::onAction,
                        activeUser,
                        authState,
                        true
                    )
                }
            }
        }
    }
}
