/*
 * Swaps the navigator's current screen for a SubscriptionScreen built with the "Growth" argument.
 */
package com.garmenix.project.ui.screens.customers

import cafe.adriel.voyager.navigator.Navigator
import com.garmenix.project.ui.screens.profile.SubscriptionScreen

internal fun contentNavigateEffect(navigator: Navigator) {
    navigator.replace(SubscriptionScreen("Growth"))
}
