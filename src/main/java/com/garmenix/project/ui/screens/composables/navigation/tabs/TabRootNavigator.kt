package com.garmenix.project.ui.screens.composables.navigation.tabs

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.CurrentScreen
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.tab.Tab
import org.koin.compose.koinInject

/** A tab's own navigation stack, starting at [rootScreen]; see the overload with content. */
@Composable
fun TabRootNavigator(tab: Tab, rootScreen: () -> Screen) {
    TabRootNavigator(tab, rootScreen) {}
}

/**
 * A tab's own navigation stack, starting at [rootScreen]. While the tab shows, its navigator is
 * the [ActiveTabNavigatorHolder.current], so Back unwinds it first. A reset requested through
 * [TabStackResetRouter] replaces the stack with a fresh root screen. [content] runs inside the
 * navigator, before the current screen, for the tab's own navigation effects.
 */
@Composable
fun TabRootNavigator(
    tab: Tab,
    rootScreen: () -> Screen,
    content: @Composable (Navigator) -> Unit,
) {
    val router: TabStackResetRouter = koinInject()
    val pendingResets by router.pendingResets.collectAsState()
    val resetPending = tab in pendingResets
    Navigator(rootScreen()) { navigator ->
        DisposableEffect(navigator) {
            ActiveTabNavigatorHolder.current = navigator
            onDispose {
                if (ActiveTabNavigatorHolder.current === navigator) ActiveTabNavigatorHolder.current = null
            }
        }
        LaunchedEffect(resetPending) {
            if (resetPending) {
                navigator.replaceAll(rootScreen())
                router.consume(tab)
            }
        }
        content(navigator)
        CurrentScreen()
    }
}
