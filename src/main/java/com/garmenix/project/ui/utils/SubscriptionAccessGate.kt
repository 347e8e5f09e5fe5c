/*
 * Shows the content only once data has loaded and the entitlement check allows it; otherwise it
 * shows a centered spinner, and a loaded denial pushes the subscription screen for the suggested
 * upgrade tier.
 */
package com.garmenix.project.ui.utils

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.navigator.Navigator

import com.garmenix.project.domain.repositories.SubscriptionStatus
import com.garmenix.project.domain.usecases.EntitlementUseCase
import com.garmenix.project.domain.usecases.GatedFeature
import com.garmenix.project.ui.screens.profile.SubscriptionScreen

@Composable
fun SubscriptionAccessGate(
    navigator: Navigator,
    status: SubscriptionStatus,
    feature: GatedFeature,
    currentCount: Int = 0,
    hasLoaded: Boolean = true,
    content: @Composable () -> Unit,
) {
    // hasLoaded is left out of these keys because the check never reads it.
    val result = remember(status, feature, currentCount) {
        EntitlementUseCase.check(feature, status, currentCount)
    }

    // Keyed on the outcome, so navigation fires once per change rather than on every
    // recomposition.
    LaunchedEffect(hasLoaded, result.isAllowed, result.upgradeTier) {
        if (hasLoaded && !result.isAllowed) {
            // A denial without an upgrade tier navigates nowhere and leaves only the spinner.
            result.upgradeTier?.let { plan ->
                navigator.push(SubscriptionScreen(plan))
            }
        }
    }

    if (hasLoaded && result.isAllowed) {
        content()
    } else {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator(modifier = Modifier.size(28.dp))
        }
    }
}
