/*
 * Shows saved account insights on a Voyager screen, but only behind the analytics subscription
 * gate. When no insights object was passed in, the screen pops itself. Otherwise it reads the
 * subscription state from a Koin-provided screen model and hands both the status and the loaded
 * flag to the gate, which wraps the insights content.
 */
package com.garmenix.project.ui.screens.accounts

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.garmenix.project.domain.usecases.GatedFeature
import com.garmenix.project.ui.screens.profile.SubscriptionScreenModel
import com.garmenix.project.ui.utils.SubscriptionAccessGate
import kotlin.jvm.Transient

/**
 * The transient insights field is skipped by Java serialization, so a restored screen can hold
 * null here. Content checks for that case.
 */
data class AccountsInsightsScreen(
    val subtitle: String,
    @Transient val insights: InsightsUi?,
    val initialTab: InsightTab,
) : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        // Without insights there is nothing to show, so leave the screen.
        if (insights == null) {
            // Keying on Unit makes the pop run once when this branch enters composition, not on
            // every recomposition.
            LaunchedEffect(Unit) { navigator.pop() }
            // Returning early also lets later code use insights as non-null.
            return
        }
        val subscriptionScreenModel = koinScreenModel<SubscriptionScreenModel>()
        // Collecting as state recomposes the gate whenever the subscription status or hasLoaded
        // changes.
        val subscriptionState by subscriptionScreenModel.state.collectAsState()

        SubscriptionAccessGate(
            navigator = navigator,
            status = subscriptionState.status,
            feature = GatedFeature.Analytics,
            hasLoaded = subscriptionState.hasLoaded,
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.background)
                    .safeDrawingPadding(),
                contentAlignment = Alignment.TopStart,
            ) {
                // Back pops this screen from the same navigator used for the null case.
                AccountsInsightsContent(
                    subtitle = subtitle,
                    insights = insights,
                    initialTab = initialTab,
                    onBack = { navigator.pop() },
                )
            }
        }
    }
}
