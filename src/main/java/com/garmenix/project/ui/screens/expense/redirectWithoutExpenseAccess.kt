/*
 * Sends the user to the subscription screen for the "Growth" plan once subscription data has
 * loaded and expense access is missing.
 */
package com.garmenix.project.ui.screens.expense

import androidx.compose.runtime.State
import cafe.adriel.voyager.navigator.Navigator
import com.garmenix.project.ui.screens.profile.SubscriptionScreen
import com.garmenix.project.ui.screens.profile.SubscriptionUiState

internal fun redirectWithoutExpenseAccess(
    hasExpenseAccess: Boolean,
    navigator: Navigator,
    subscriptionState: State<SubscriptionUiState>,
) {
    // Until hasLoaded is true no redirect happens whatever hasExpenseAccess says; each call
    // meeting both conditions pushes another screen.
    if (subscriptionState.value.hasLoaded && !hasExpenseAccess) {
        navigator.push(SubscriptionScreen("Growth"))
    }
}
