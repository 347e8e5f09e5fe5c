/*
 * Lays out the profile screen for wide windows as two weighted columns. The left column holds the
 * user's profile card and the logout footer, and the right column stacks section cards for
 * management, preferences and about entries. All state arrives as parameters. Clicks do one of
 * three things: push a screen on the root navigator read from the composition, open an external
 * link through the UriHandler, or call one of the caller's callbacks. The navigator parameter is
 * only handed to ProfileCard.
 */
package com.garmenix.project.ui.screens.profile.composables

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.outlined.Feedback
import androidx.compose.material.icons.outlined.Sync
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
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
import com.garmenix.project.ui.screens.user.UserUiState
import com.garmenix.project.ui.utils.ConfigUtils

@Composable
fun UserProfileDesktopLayout(
    userState: UserUiState,
    navigator: Navigator,
    authState: AuthenticationUiState,
    profilePictureSize: Dp,
    horizontalPadding: Dp,
    profileItems: List<ProfileItem>,
    currentRole: RoleDomain?,
    accessManager: AccessManagerUseCase,
    themeMode: ThemeMode,
    isDarkMode: Boolean,
    unreadNotificationCount: Int,
    aboutItem: ProfileItem,
    uriHandler: UriHandler,
    onSwitchUser: () -> Unit,
    onThemeSelect: (ThemeMode) -> Unit,
    onFeedbackClick: () -> Unit,
    onLogOutClicked: () -> Unit,
) {
    // Throws if no root navigator is provided above this composable. Every screen pushed from this
    // layout goes onto this navigator, not onto the navigator parameter.
    val rootNavigator = LocalRootNavigator.currentOrThrow

    // With zero spacing, the gap between the two columns comes only from their own paddings: 20.dp
    // end on the left plus 20.dp start on the right, 40.dp in total.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = horizontalPadding, vertical = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(0.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Read here because the drawBehind lambda runs in a DrawScope, which is not composable and
        // so cannot read MaterialTheme.
        val dividerColor = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.4f)
        // Weights 0.95 and 1.05 sum to 2, so the left column gets 47.5% of the row width and the
        // right gets 52.5%.
        Column(
            modifier = Modifier
                .weight(0.95f)
                .padding(end = 20.dp)
                .drawBehind {
                    // Vertical divider just past the right edge of the left column
                    val x = size.width + 1f
                    // Because drawBehind comes after padding, size excludes the 20.dp end padding.
                    // The line therefore lands 1px into that padding, and drawing there is not
                    // clipped by default.
                    drawLine(
                        color = dividerColor,
                        start = androidx.compose.ui.geometry.Offset(x, 0f),
                        end = androidx.compose.ui.geometry.Offset(x, size.height),
                        strokeWidth = 1.dp.toPx(),
                    )
                },
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            val currentActiveUser = userState.currentActiveUser
            // Arguments are positional, so their order must match ProfileCard's parameter list.
            ProfileCard(
                currentActiveUser,
                navigator,
                onSwitchUser,
                authState,
                userState,
                0.dp,
                true,
                true,
                profilePictureSize
            )

            // Its progress flag comes from the authentication state, so logout progress shows
            // without extra state here.
            ProfileFooterCard(
                onLogOutClicked = onLogOutClicked,
                isLoggingOut = authState.isLoggingOut,
                isDarkMode = isDarkMode,
            )
        }

        Column(
            modifier = Modifier
                .weight(1.05f)
                .padding(start = 20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // When the list is empty, the whole card is skipped rather than shown as an empty
            // section.
            if (profileItems.isNotEmpty()) {
                ProfileSectionCard(
                    title = "Settings & Management",
                    subtitle = "Business and team administration tools",
                ) {
                    profileItems.forEachIndexed { index, item ->
                        val itemColor = profileItemIconTint(item)
                        ProfileListItem(
                            item = item,
                            onClickCard = { rootNavigator.push(item.screen) },
                            isDesktop = true,
                            iconTint = itemColor,
                            iconBackground = itemColor.copy(alpha = 0.15f),
                        )
                        // Draws dividers only between items: with three items, lastIndex is 2, so
                        // dividers follow indexes 0 and 1 only.
                        if (index < profileItems.lastIndex) {
                            // The 56.dp start inset is repeated on every divider in this layout.
                            HorizontalDivider(
                                modifier = Modifier.padding(start = 56.dp),
                                color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f),
                            )
                        }
                    }
                }
            }

            // Shown only when canManageSettings accepts the role and access manager. currentRole
            // may be null and is passed through unchanged.
            if (canManageSettings(currentRole, accessManager)) {
                ProfileSectionCard(
                    title = "Preferences",
                    subtitle = "Personal app and notification settings",
                ) {
                    ThemeModeItem(
                        themeMode = themeMode,
                        onSelect = onThemeSelect,
                        isDesktop = true,
                        standalone = false,
                    )
                    HorizontalDivider(
                        modifier = Modifier.padding(start = 56.dp),
                        color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f),
                    )
                    // The click creates a new UpdateScreen rather than reusing the one stored in
                    // the item.
                    ProfileListItem(
                        item = ProfileItem(
                            title = "App updates",
                            icon = Icons.Outlined.Sync,
                            description = "Version ${ConfigUtils.appVersion}",
                            screen = UpdateScreen(),
                        ),
                        onClickCard = { rootNavigator.push(UpdateScreen()) },
                        isDesktop = true,
                        iconTint = MaterialTheme.colorScheme.primary,
                        iconBackground = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.5f),
                    )
                    HorizontalDivider(
                        modifier = Modifier.padding(start = 56.dp),
                        color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f),
                    )
                    // A fixed color, so the notification icon looks the same in light and dark
                    // themes.
                    val notifColor = Color(0xFF8B5CF6)
                    // This is the only item in the layout that receives an unread count.
                    ProfileListItem(
                        item = ProfileItem(
                            title = "Notifications",
                            icon = Icons.Default.Notifications,
                            description = "View alerts and manage preferences",
                            screen = NotificationsScreen(),
                        ),
                        onClickCard = { rootNavigator.push(NotificationsScreen()) },
                        isDesktop = true,
                        iconTint = notifColor,
                        iconBackground = notifColor.copy(alpha = 0.15f),
                        unreadCount = unreadNotificationCount,
                    )
                }
            }

            ProfileSectionCard(
                title = "About Ora",
                subtitle = "Learn more, follow us and download the desktop app",
            ) {
                val aboutColor = Color(0xFF06B6D4)
                // Opens the about item's external URL. When externalUrl is null, the click does
                // nothing.
                ProfileListItem(
                    item = aboutItem,
                    onClickCard = {
                        aboutItem.externalUrl?.let { uriHandler.openUri(it) }
                    },
                    isDesktop = true,
                    iconTint = aboutColor,
                    iconBackground = aboutColor.copy(alpha = 0.15f),
                )
                HorizontalDivider(
                    modifier = Modifier.padding(start = 56.dp),
                    color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f),
                )
                // The click goes to the caller's onFeedbackClick. The FeedbackScreen stored in the
                // item is not pushed here.
                ProfileListItem(
                    item = ProfileItem(
                        title = "Send feedback",
                        icon = Icons.Outlined.Feedback,
                        description = "Report a bug or share an idea",
                        screen = FeedbackScreen(),
                    ),
                    onClickCard = onFeedbackClick,
                    isDesktop = true,
                    iconTint = MaterialTheme.colorScheme.primary,
                    iconBackground = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.5f),
                )
                HorizontalDivider(
                    modifier = Modifier.padding(start = 56.dp),
                    color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f),
                )
                // The rate and follow items end the card with no dividers before or between them.
                ProfileRateOraItem(
                    isDesktop = true,
                    uriHandler = uriHandler,
                )
                ProfileFollowOraItem(isDesktop = true)
            }
        }
    }
}
