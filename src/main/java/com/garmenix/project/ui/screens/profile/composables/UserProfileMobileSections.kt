/*
 * Adds the phone profile screen to a lazy list as stacked cards: a settings card built from the
 * caller's profileItems, a preferences card gated by canManageSettings, an About card and a logout
 * footer. Each card is a single lazy item whose rows are ProfileListItem entries separated by
 * dividers. A row click either pushes a screen onto the root navigator read from
 * LocalRootNavigator, opens an external URL through uriHandler, or calls a caller-supplied
 * callback. Theme choice, feedback and logout are callbacks, so their state stays with the caller.
 */
package com.garmenix.project.ui.screens.profile.composables

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.outlined.Feedback
import androidx.compose.material.icons.outlined.Sync
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow

import com.garmenix.project.domain.models.ThemeMode
import com.garmenix.project.domain.models.supabase.RoleDomain
import com.garmenix.project.domain.usecases.AccessManagerUseCase
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.authentication.ProfileItem
import com.garmenix.project.ui.screens.composables.navigation.LocalRootNavigator
import com.garmenix.project.ui.screens.feedback.FeedbackScreen
import com.garmenix.project.ui.screens.profile.NotificationsScreen
import com.garmenix.project.ui.screens.profile.composables.utils.canManageSettings
import com.garmenix.project.ui.screens.profile.composables.utils.profileItemIconTint
import com.garmenix.project.ui.screens.updates.UpdateScreen
import com.garmenix.project.ui.utils.ConfigUtils

/**
 * Builds the mobile profile section blocks for the phone layout.
 */
fun LazyListScope.userProfileMobileSections(
    horizontalPadding: Dp,
    navigator: Navigator,
    profileItems: List<ProfileItem>,
    currentRole: RoleDomain?,
    accessManager: AccessManagerUseCase,
    themeMode: ThemeMode,
    onThemeSelect: (ThemeMode) -> Unit,
    unreadNotificationCount: Int,
    aboutItem: ProfileItem,
    uriHandler: UriHandler,
    onFeedbackClick: () -> Unit,
    authState: AuthenticationUiState,
    isDarkMode: Boolean,
    onLogOutClicked: () -> Unit
) {
    // Unified Settings and Management Section
    if (profileItems.isNotEmpty()) {
        // The whole card, including every row, is one lazy item, so it is composed and scrolled as
        // a single unit rather than row by row.
        item {
            // The root navigator is read here, not in the LazyListScope builder, because
            // composition locals can only be read inside composable content. currentOrThrow throws
            // if no root navigator has been provided above this list.
            val rootNavigator: Navigator = LocalRootNavigator.currentOrThrow
            Spacer(Modifier.height(8.dp))
            ProfileSectionCard(
                title = "Settings & Management",
                subtitle = "Business and team administration tools",
                modifier = Modifier.padding(horizontal = horizontalPadding)
            ) {
                // Rows appear in the order of profileItems, and each row's icon tint comes from
                // profileItemIconTint.
                profileItems.forEachIndexed { index, item ->
                    val iconTint = profileItemIconTint(item)
                    // The click lambda is remembered with the navigator and the item as keys, so
                    // it is rebuilt only when either changes. It pushes the item's screen onto the
                    // root navigator.
                    ProfileListItem(
                        item = item,
                        onClickCard = remember(rootNavigator, item) {
                            { rootNavigator.push(item.screen) }
                        },
                        isDesktop = false,
                        iconTint = iconTint,
                        iconBackground = iconTint.copy(alpha = 0.15f),
                        standalone = false
                    )
                    // Dividers go only between rows. For three items, indices 0 and 1 get a
                    // divider and index 2, the lastIndex, does not.
                    if (index < profileItems.lastIndex) {
                        HorizontalDivider(
                            modifier = Modifier.padding(start = 52.dp),
                            color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f)
                        )
                    }
                }
            }
        }
    }

    // When canManageSettings returns false for this role and access manager, the theme,
    // notifications and updates rows are left out of the phone layout entirely.
    if (canManageSettings(currentRole, accessManager)) {
        item {
            val rootNavigator: Navigator = LocalRootNavigator.currentOrThrow
            Spacer(Modifier.height(12.dp))
            ProfileSectionCard(
                title = "Preferences",
                subtitle = "Personal app and notification settings",
                modifier = Modifier.padding(horizontal = horizontalPadding)
            ) {
                ThemeModeItem(
                    themeMode = themeMode,
                    onSelect = onThemeSelect,
                    isDesktop = false,
                    standalone = false
                )

                HorizontalDivider(
                    modifier = Modifier.padding(start = 52.dp),
                    color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f)
                )

                // This item is rebuilt on every recomposition and supplies only the row's label,
                // icon and subtitle. The click below pushes a new NotificationsScreen instance
                // instead.
                val notificationsItem = ProfileItem(
                    "Notifications",
                    Icons.Default.Notifications,
                    "View alerts and manage preferences",
                    NotificationsScreen()
                )
                val notificationsTint = Color(0xFF8B5CF6)
                // unreadNotificationCount is passed through as unreadCount so the row can show the
                // caller's count of unread notifications.
                ProfileListItem(
                    item = notificationsItem,
                    onClickCard = remember(rootNavigator) {
                        { rootNavigator.push(NotificationsScreen()) }
                    },
                    isDesktop = false,
                    iconTint = notificationsTint,
                    iconBackground = Color(0xFF8B5CF6).copy(alpha = 0.15f),
                    standalone = false,
                    unreadCount = unreadNotificationCount
                )

                HorizontalDivider(
                    modifier = Modifier.padding(start = 52.dp),
                    color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f)
                )

                // The subtitle is built from ConfigUtils.appVersion, so it shows "Version "
                // followed by whatever that value holds.
                ProfileListItem(
                    item = ProfileItem(
                        "App updates",
                        Icons.Outlined.Sync,
                        "Version " + ConfigUtils.appVersion,
                        UpdateScreen()
                    ),
                    onClickCard = remember(rootNavigator) { { rootNavigator.push(UpdateScreen()) } },
                    isDesktop = false,
                    iconTint = MaterialTheme.colorScheme.primary,
                    iconBackground = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.5f),
                    standalone = false
                )
            }
        }
    }

    // The About card and the footer are added whatever the role, so even a user with no
    // profileItems and no settings access sees these two items.
    item {
        Spacer(Modifier.height(12.dp))
        ProfileSectionCard(
            title = "About Ora",
            subtitle = "Learn more, follow us and download the desktop app",
            modifier = Modifier.padding(horizontal = horizontalPadding)
        ) {
            val aboutTint = Color(0xFF06B6D4)
            // The click opens aboutItem.externalUrl through uriHandler. When that URL is null, the
            // let block is skipped and the click does nothing.
            ProfileListItem(
                item = aboutItem,
                onClickCard = remember(aboutItem, uriHandler) {
                    { aboutItem.externalUrl?.let { uriHandler.openUri(it) } }
                },
                isDesktop = false,
                iconTint = aboutTint,
                iconBackground = Color(0xFF06B6D4).copy(alpha = 0.15f),
                standalone = false
            )
            HorizontalDivider(
                modifier = Modifier.padding(start = 52.dp),
                color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f)
            )
            // Feedback is handled by onFeedbackClick rather than by pushing the FeedbackScreen
            // stored in this item, so the caller decides how feedback opens.
            ProfileListItem(
                item = ProfileItem(
                    "Send feedback",
                    Icons.Outlined.Feedback,
                    "Report a bug or share an idea",
                    FeedbackScreen()
                ),
                onClickCard = onFeedbackClick,
                isDesktop = false,
                iconTint = MaterialTheme.colorScheme.primary,
                iconBackground = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.5f),
                standalone = false
            )
            HorizontalDivider(
                modifier = Modifier.padding(start = 52.dp),
                color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f)
            )
            // The rate and follow rows come last in the card and have no divider between or before
            // them, unlike the rows above.
            ProfileRateOraItem(isDesktop = false, uriHandler = uriHandler)
            ProfileFollowOraItem(isDesktop = false)
        }
    }

    item {
        Spacer(Modifier.height(16.dp))
        // isLoggingOut comes from authState, so the footer reflects a logout that is already in
        // progress.
        ProfileFooterCard(
            onLogOutClicked = onLogOutClicked,
            isLoggingOut = authState.isLoggingOut,
            isDarkMode = isDarkMode,
            modifier = Modifier.padding(horizontal = horizontalPadding)
        )
        // The trailing 24dp spacer sits inside the last item and gives the footer room below it at
        // the end of the list.
        Spacer(Modifier.height(24.dp))
    }
}
