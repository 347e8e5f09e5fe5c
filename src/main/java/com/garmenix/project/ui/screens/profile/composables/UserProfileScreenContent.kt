/*
 * Builds the user profile screen by picking the user and role to show, building the profile
 * entries that role may open, and laying them out for the available width. On wide layouts
 * everything sits in one desktop block; on narrower ones a profile card is followed by mobile list
 * sections. Clicks are turned into UserAction and AuthenticationAction events for the two screen
 * models. The composable itself holds only the feedback sheet's visibility and the platform-admin
 * flag. Choosing a user in the switch dialog first records the target user and then asks the
 * shared pin gate state to prompt.
 */
package com.garmenix.project.ui.screens.profile.composables

import androidx.compose.foundation.LocalOverscrollFactory
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.repositories.AdminRepository
import com.garmenix.project.domain.repositories.NotificationHistoryRepository
import com.garmenix.project.ui.screens.authentication.AuthenticationAction
import com.garmenix.project.ui.screens.authentication.AuthenticationScreenModel
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.authentication.ProfileItem
import com.garmenix.project.ui.screens.feedback.FeedbackAction
import com.garmenix.project.ui.screens.feedback.FeedbackBottomSheet
import com.garmenix.project.ui.screens.feedback.FeedbackScreenModel
import com.garmenix.project.ui.screens.profile.composables.userManagement.UserSwitchDialog
import com.garmenix.project.ui.screens.profile.composables.utils.buildProfileItems
import com.garmenix.project.ui.screens.profile.composables.utils.growthConsoleProfileItem
import com.garmenix.project.ui.screens.profile.storeManagement.BusinessManagementScreen
import com.garmenix.project.ui.screens.user.UserAction
import com.garmenix.project.ui.screens.user.UserScreenModel
import com.garmenix.project.ui.screens.user.UserUiState
import com.garmenix.project.ui.utils.AppWebUrls
import org.koin.compose.koinInject

@Composable
fun UserProfileScreenContent(
    userState: UserUiState,
    userScreenModel: UserScreenModel,
    navigator: cafe.adriel.voyager.navigator.Navigator,
    authState: AuthenticationUiState,
    authenticationScreenModel: AuthenticationScreenModel,
    accessManager: com.garmenix.project.domain.usecases.AccessManagerUseCase,
    openFeedbackOnLaunch: Boolean = false
) {
    // Falls back to the active operator, then to the first known user
    val currentUser = userState.currentActiveUser ?: userState.usersList.find { it.userId == userState.activeOperatorId } ?: userState.usersList.firstOrNull()
    // The role is looked up in rolesCache by the user's roleId. It is null when no user was
    // resolved or that role id is not cached, and buildProfileItems then receives null.
    val currentRole = currentUser?.let { userState.rolesCache[it.roleId] }
    // This one remembered gate state is shared by the UserSwitchPinGate composable and the switch
    // dialog's selection callback, so a request made from the dialog reaches the gate.
    val userSwitchPinGate = rememberUserSwitchPinGateState()
    // The remember has no keys, so openFeedbackOnLaunch is read only on first composition; a later
    // change to the parameter does not reopen the sheet.
    var showFeedbackSheet by remember { mutableStateOf(openFeedbackOnLaunch) }
    val notificationHistoryRepository: NotificationHistoryRepository = koinInject()
    // The count starts at 0 until the unread-count flow emits its first value.
    val unreadNotificationCount by notificationHistoryRepository.observeUnreadCount().collectAsState(initial = 0)
    val uriHandler = LocalUriHandler.current
    val feedbackRepository: com.garmenix.project.domain.repositories.FeedbackRepository = koinInject()
    // Keyed on the injected repository, the same model survives recompositions and is rebuilt only
    // if a different repository instance is injected.
    val feedbackScreenModel = remember(feedbackRepository) { FeedbackScreenModel(feedbackRepository) }

    // A new item, including a new BusinessManagementScreen instance, is built on every
    // recomposition of this function.
    val aboutItem = ProfileItem("About", Icons.Default.Info, "Download desktop app and learn more about Ora", BusinessManagementScreen(), AppWebUrls.siteUrl)

    val adminRepository: AdminRepository = koinInject()
    // True only when a signed-in id exists and the resolved profile user has that same id. After
    // switching to another local user it becomes false.
    val isActingAsSignedInAccount =
        authState.currentUserId != null && currentUser?.userId == authState.currentUserId
    var isPlatformAdmin by remember { mutableStateOf(false) }
    // The effect restarts whenever the flag flips. When false it clears admin status without
    // calling the repository. When true it suspends on isPlatformAdmin, and the old value
    // (initially false) stays until that call returns.
    LaunchedEffect(isActingAsSignedInAccount) {
        isPlatformAdmin = if (isActingAsSignedInAccount) adminRepository.isPlatformAdmin() else false
    }
    // The list is recomputed only when the role or the admin flag changes. accessManager is not a
    // key, so a different instance alone does not rebuild it. The growth console entry is appended
    // last and only for platform admins.
    val gated = remember(currentRole, isPlatformAdmin) {
        buildProfileItems(currentRole, accessManager) +
            if (isPlatformAdmin) listOf(growthConsoleProfileItem()) else emptyList()
    }

    UserSwitchPinGate(
        state = userSwitchPinGate,
        userState = userState,
        authState = authState,
        userScreenModel = userScreenModel
    )

    Box(modifier = Modifier.fillMaxSize()) {
        if (showFeedbackSheet) {
            FeedbackBottomSheet(
                screenModel = feedbackScreenModel,
                onDismiss = {
                    showFeedbackSheet = false
                    feedbackScreenModel.onAction(FeedbackAction.Reset)
                }
            )
        }
        // Unlike the header fallback, the dialog needs currentActiveUser itself and does not open
        // when it is null. Dismissing sends a toggle-off action, and choosing a user sets the
        // switch target and then requests the pin gate.
        if (userState.showUserSwitchDialog) userState.currentActiveUser?.let { active -> UserSwitchDialog(active, userState.usersList, { userScreenModel.onAction(UserAction.ToggleUserSwitchDialog(false)) }, { userScreenModel.onAction(UserAction.TargetUserSwitch(it)); userSwitchPinGate.request() }, userState.rolesCache) }
        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            // Breakpoints are checked against the measured width. For example, 800dp is tablet but
            // not desktop, giving a 600dp content cap, a 116dp picture and 24dp padding. Below
            // 600dp the full width is used.
            val isTablet = maxWidth >= 600.dp
            val isDesktop = maxWidth >= 1000.dp
            val contentMaxWidth = if (isDesktop) 1200.dp else if (isTablet) 600.dp else maxWidth
            val profilePictureSize = if (isDesktop) 132.dp else if (isTablet) 116.dp else 104.dp
            val horizontalPadding = if (isDesktop) 32.dp else if (isTablet) 24.dp else 16.dp
            // LIGHT is used as the initial value until the theme flow emits.
            val themeMode = userState.themeMode.collectAsState(com.garmenix.project.domain.models.ThemeMode.LIGHT).value
            val systemDark = isSystemInDarkTheme()
            // SYSTEM follows isSystemInDarkTheme, which is read on every composition, so it tracks
            // system changes.
            val isDarkMode = when (themeMode) {
                com.garmenix.project.domain.models.ThemeMode.DARK -> true
                com.garmenix.project.domain.models.ThemeMode.LIGHT -> false
                com.garmenix.project.domain.models.ThemeMode.SYSTEM -> systemDark
            }

            if (userState.toggleLogOutDialog) {
                // Confirming first closes the dialog through the user model and only then sends
                // SignOut to the authentication model.
                LogOutDialog(onDismiss = { userScreenModel.onAction(UserAction.ToggleLogOutDialog(false)) }, onLogout = { userScreenModel.onAction(UserAction.ToggleLogOutDialog(false)); authenticationScreenModel.onAction(AuthenticationAction.SignOut) })
            }
            Box(modifier = Modifier.fillMaxSize()) {
                // Providing null as the overscroll factory turns off the overscroll effect for the
                // list inside.
                CompositionLocalProvider(LocalOverscrollFactory provides null) {
                    // widthIn caps the list at contentMaxWidth, and TopCenter alignment centres it
                    // on wider screens.
                    LazyColumn(
                        modifier = Modifier.align(Alignment.TopCenter).widthIn(max = contentMaxWidth).fillMaxSize()
                    ) {
                            item {
                                // Desktop puts the whole profile in this single item. Other widths
                                // show ProfileCard, which is given currentActiveUser and not the
                                // fallback currentUser.
                                if (isDesktop) UserProfileDesktopLayout(
                                    userState,
                                    navigator,
                                    authState,
                                    profilePictureSize,
                                    horizontalPadding,
                                    gated,
                                    currentRole,
                                    accessManager,
                                    themeMode,
                                    isDarkMode,
                                    unreadNotificationCount,
                                    aboutItem,
                                    uriHandler,
                                    { userScreenModel.onAction(UserAction.ToggleUserSwitchDialog(true)) },
                                    { userScreenModel.onAction(UserAction.SetThemeMode(it)) },
                                    { showFeedbackSheet = true },
                                    { userScreenModel.onAction(UserAction.ToggleLogOutDialog(true)) }
                                ) else ProfileCard(
                                    userState.currentActiveUser,
                                    navigator,
                                    { userScreenModel.onAction(UserAction.ToggleUserSwitchDialog(true)) },
                                    authState,
                                    userState,
                                    horizontalPadding,
                                    isTablet,
                                    false,
                                    profilePictureSize
                                )
                            }
                            // On non-desktop widths the remaining sections are added as further
                            // lazy items after the card. Desktop adds nothing here because its
                            // layout already holds them.
                            if (!isDesktop) userProfileMobileSections(
                                horizontalPadding,
                                navigator,
                                gated,
                                currentRole,
                                accessManager,
                                themeMode,
                                { userScreenModel.onAction(UserAction.SetThemeMode(it)) },
                                unreadNotificationCount,
                                aboutItem,
                                uriHandler,
                                { showFeedbackSheet = true },
                                authState,
                                isDarkMode,
                                { userScreenModel.onAction(UserAction.ToggleLogOutDialog(true)) }
                            )
                    }
                }
            }
        }
    }
}
