/*
 * Builds the profile menu for the current role, asking AccessManagerUseCase about each gated
 * entry, and picks an icon tint for any entry from the type of its destination screen.
 * buildProfileItems adds the entries in a fixed order, and that order is the order they appear in
 * the menu. Devices and Help & tips are always added. The other entries need a non-null role that
 * passes the matching access check. growthConsoleProfileItem builds one more entry on its own, and
 * profileItemIconTint can be called on every entry afterwards.
 */
package com.garmenix.project.ui.screens.profile.composables.utils

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.TrendingUp
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Store
import androidx.compose.ui.graphics.Color

import com.garmenix.project.domain.models.supabase.AccessAction
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.domain.models.supabase.RoleDomain
import com.garmenix.project.domain.usecases.AccessManagerUseCase
import com.garmenix.project.ui.screens.admin.AdminDashboardScreen
import com.garmenix.project.ui.screens.authentication.ProfileItem
import com.garmenix.project.ui.screens.helptips.HelpTipsScreen
import com.garmenix.project.ui.screens.profile.AuthenticationSettingsScreen
import com.garmenix.project.ui.screens.profile.NotificationsScreen
import com.garmenix.project.ui.screens.profile.SubscriptionScreen
import com.garmenix.project.ui.screens.profile.UserManagementScreen
import com.garmenix.project.ui.screens.profile.devices.DevicesScreen
import com.garmenix.project.ui.screens.profile.referral.ReferralScreen
import com.garmenix.project.ui.screens.profile.storeManagement.BusinessManagementScreen
import com.garmenix.project.ui.screens.storesettings.StoreSettingsScreen

/**
 * Answers whether a role may manage settings. A null role gives false, and any other role gives
 * whatever the MANAGE_SETTINGS check returns.
 */
fun canManageSettings(
    currentRole: RoleDomain?,
    accessManager: AccessManagerUseCase
): Boolean {
    // let yields null for a null role, and the == true comparison turns that null into false, so
    // the function never returns null.
    return currentRole?.let {
        accessManager.canPerformAction(it, AccessAction.MANAGE_SETTINGS)
    } == true
}

fun buildProfileItems(
    currentRole: RoleDomain?,
    accessManager: AccessManagerUseCase
): List<ProfileItem> {
    // buildList keeps insertion order. For example, a role that passes only MANAGE_USERS gets
    // three items: User Management, Devices, Help & tips.
    return buildList {
        // One MANAGE_BUSINESS check controls three entries, so Store Management, Subscription and
        // Refer a shop always appear or vanish together.
        if (
            currentRole != null &&
            accessManager.canPerformAction(currentRole, AccessAction.MANAGE_BUSINESS)
        ) {
            add(
                ProfileItem(
                    title = "Store Management",
                    icon = Icons.Default.Store,
                    description = "Manage your stores and locations",
                    screen = BusinessManagementScreen()
                )
            )
            add(
                ProfileItem(
                    title = "Subscription",
                    icon = Icons.Default.AutoAwesome,
                    description = "View plans and manage your subscription",
                    screen = SubscriptionScreen()
                )
            )
            add(
                ProfileItem(
                    title = "Refer a shop",
                    icon = Icons.Default.CardGiftcard,
                    description = "Get 14 free days for every shop that subscribes",
                    screen = ReferralScreen()
                )
            )
        }

        // A null role skips this block, the same as every other gated block.
        if (
            currentRole != null &&
            accessManager.canPerformAction(currentRole, AccessAction.MANAGE_USERS)
        ) {
            add(
                ProfileItem(
                    title = "User Management",
                    icon = Icons.Default.Group,
                    description = "Manage staff and permissions",
                    screen = UserManagementScreen()
                )
            )
        }

        // This is gated on SETTINGS_UPDATE_BUSINESS, not on MANAGE_SETTINGS, so a role can see
        // Store settings without seeing Authentication Settings, or the reverse.
        if (
            currentRole != null &&
            accessManager.canPerformAction(currentRole, AccessAction.SETTINGS_UPDATE_BUSINESS)
        ) {
            add(
                ProfileItem(
                    title = "Store settings",
                    icon = Icons.Default.Settings,
                    description = "Returns & refunds, catalog and more",
                    screen = StoreSettingsScreen()
                )
            )
        }

        // The shared helper applies the same null-role rule, and it is the same check other
        // callers use for settings access.
        if (canManageSettings(currentRole, accessManager)) {
            add(
                ProfileItem(
                    title = "Authentication Settings",
                    icon = Icons.Default.Lock,
                    description = "Manage your authentication settings",
                    screen = AuthenticationSettingsScreen()
                )
            )
        }

        // Devices is added for every role, including a null one; isOwner is true only when the
        // role's roleName equals OWNER, and a null role gives false.
        add(
            ProfileItem(
                title = "Devices",
                icon = Icons.Default.Devices,
                description = "See where you're signed in",
                screen = DevicesScreen(isOwner = currentRole?.roleName == DomainPredefinedRole.OWNER)
            )
        )

        // Help & tips is always the last entry.
        add(
            ProfileItem(
                title = "Help & tips",
                icon = Icons.Default.Lightbulb,
                description = "Replay screen tips or turn them off",
                screen = HelpTipsScreen()
            )
        )
    }
}

/**
 * buildProfileItems never includes this entry, so the caller decides whether to add it and where.
 */
fun growthConsoleProfileItem(): ProfileItem {
    return ProfileItem(
        title = "Growth Console",
        icon = Icons.AutoMirrored.Filled.TrendingUp,
        description = "Signups, subscriptions, and nudges",
        screen = AdminDashboardScreen()
    )
}

/**
 * The tint is chosen by the runtime type of item.screen. Screens with no branch here, such as
 * HelpTipsScreen, fall through to the shared default tint.
 */
fun profileItemIconTint(item: ProfileItem): Color {
    return when (item.screen) {
        is BusinessManagementScreen -> Color(0xFF22C55E)
        is SubscriptionScreen -> Color(0xFFF59E0B)
        is UserManagementScreen -> Color(0xFF3B82F6)
        is AuthenticationSettingsScreen -> Color(0xFFF97316)
        is NotificationsScreen -> Color(0xFF0EA5E9)
        is AdminDashboardScreen -> Color(0xFF8B5CF6)
        is StoreSettingsScreen -> Color(0xFF64748B)
        is ReferralScreen -> Color(0xFFEC4899)
        is DevicesScreen -> Color(0xFF14B8A6)
        else -> Color(0xFF6366F1)
    }
}
