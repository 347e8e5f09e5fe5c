/*
 * Defines the profile tab, whose navigation stack starts at the user profile screen. It also
 * reacts to two boolean flags from an injected router: one rebuilds the stack to open feedback,
 * and the other pushes a subscription screen. Each flag is consumed after its navigation runs.
 */
package com.garmenix.project.ui.screens.composables.navigation.tabs

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue

import cafe.adriel.voyager.navigator.tab.Tab
import cafe.adriel.voyager.navigator.tab.TabOptions

import com.garmenix.project.domain.services.ProfileTabIntentRouter
import com.garmenix.project.ui.screens.profile.SubscriptionScreen
import com.garmenix.project.ui.screens.profile.UserProfileScreen

import org.koin.compose.koinInject

object ProfileTab : Tab {
    override val options: TabOptions
        @Composable get() = TabOptions(
            index = 4u,
            title = "Profile",
        )

    @Composable
    override fun Content() {
        val intentRouter = koinInject<ProfileTabIntentRouter>()
        // Collecting the flags as state means a change recomposes this content and restarts the
        // effect keyed on that flag.
        val pendingOpenFeedback by intentRouter.pendingOpenFeedback.collectAsState()
        val pendingOpenSubscription by intentRouter.pendingOpenSubscription.collectAsState()

        TabRootNavigator(this, { UserProfileScreen() }) { navigator ->
            // Handle pending profile/feedback intents
            LaunchedEffect(pendingOpenFeedback) {
                // The effect also runs on first composition, so this check stops it from
                // navigating when nothing is pending.
                if (pendingOpenFeedback) {
                    // Replace the stack with the profile screen showing the feedback dialog
                    navigator.replaceAll(UserProfileScreen(openFeedbackOnLaunch = true))
                    // The flag is consumed only after navigating, and a later request must change
                    // its value to restart this effect.
                    intentRouter.consumeOpenFeedback()
                }
            }
            LaunchedEffect(pendingOpenSubscription) {
                // Unlike the feedback case, the existing stack is kept, so going back returns to
                // the screen below.
                if (pendingOpenSubscription) {
                    // Push the SubscriptionScreen onto the profile tab's stack
                    navigator.push(SubscriptionScreen())
                    intentRouter.consumeOpenSubscription()
                }
            }
        }
    }
}
