package com.garmenix.project.ui.screens.composables.navigation.tabs

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.navigator.tab.LocalTabNavigator
import com.garmenix.project.domain.models.supabase.RoleDomain
import com.garmenix.project.domain.usecases.AccessManagerUseCase
import org.koin.compose.koinInject

/**
 * Builds a callback for when the active user loses access to a primary tab.
 * Given the user's role, it looks up the role's default tab, requests a reset
 * of that tab through [TabStackResetRouter] and then switches to it.
 * Nothing happens if the role has no default tab.
 *
 * The reset is requested before the tab switch.
 */
@Composable
fun rememberTabAccessLostHandler(accessManager: AccessManagerUseCase): (RoleDomain) -> Unit {
    val tabNavigator = LocalTabNavigator.current
    val tabStackResetRouter: TabStackResetRouter = koinInject()

    // Keyed on all three captured values, so a new navigator, router or use case yields a fresh
    // lambda instead of one holding stale references.
    return remember(accessManager, tabStackResetRouter, tabNavigator) {
        { role: RoleDomain ->
            val fallback = PrimaryTabs.defaultTabFor(accessManager.getDefaultScreen(role))
            if (fallback != null) {
                // The reset is requested first, so it is already pending when this tab becomes
                // current.
                tabStackResetRouter.requestReset(fallback)
                tabNavigator.current = fallback
            }
        }
    }
}
