/*
 * Shows a per-day accounts breakdown screen that takes its title, labels, day cards and trend as
 * constructor values. Content first leaves if no day data is present, then reads subscription
 * state from a Koin-provided screen model. It places the breakdown inside SubscriptionAccessGate
 * for the Analytics feature. Inside the gate it builds a summary from the days and net label and
 * passes everything to AccountsBreakdownContent.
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

data class AccountsBreakdownScreen(
    val title: String,
    val subtitle: String,
    val netLabel: String,
    @Transient val days: List<DayCardUi>?,
    @Transient val trend: TrendUi?
) : Screen {

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        // Without day data there is nothing to show, so leave the screen.
        val snapshotDays = days ?: run {
            // The pop runs once from an effect rather than during composition, and the return
            // stops the rest of Content from composing.
            LaunchedEffect(Unit) { navigator.pop() }
            return
        }
        val subscriptionModel = koinScreenModel<SubscriptionScreenModel>()
        val subscriptionState by subscriptionModel.state.collectAsState()
        // The gate gets both the status and the hasLoaded flag from the collected state.
        SubscriptionAccessGate(
            navigator = navigator,
            status = subscriptionState.status,
            feature = GatedFeature.Analytics,
            hasLoaded = subscriptionState.hasLoaded
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.background)
                    .safeDrawingPadding(),
                contentAlignment = Alignment.TopStart
            ) {
                // The summary is recomputed from the days and net label each time this block
                // recomposes.
                val summary = snapshotDays.summary(netLabel)
                AccountsBreakdownContent(
                    title = title,
                    subtitle = subtitle,
                    days = snapshotDays,
                    trend = trend,
                    summary = summary,
                    onBack = { navigator.pop() }
                )
            }
        }
    }
}
