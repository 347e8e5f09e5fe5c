/*
 * Replaces the current screen, instead of pushing onto it, with a SubscriptionScreen given the
 * fixed "Growth" argument.
 */
package com.garmenix.project.ui.screens.customers.profile

import cafe.adriel.voyager.navigator.Navigator
import com.garmenix.project.ui.screens.profile.SubscriptionScreen

internal fun Navigator.navigateToSubscription() {
  replace(SubscriptionScreen("Growth"))
}
