package com.garmenix.project.ui.screens.authentication

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import cafe.adriel.voyager.navigator.Navigator

import com.garmenix.project.data.sync.SyncEngine
import com.garmenix.project.domain.models.supabase.BusinessStatus
import com.garmenix.project.ui.screens.business.BusinessAction
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.business.BusinessSelectionScreen
import com.garmenix.project.ui.screens.business.BusinessUiState
import com.garmenix.project.ui.screens.composables.navigation.NavigationPage
import com.garmenix.project.ui.screens.sync.BootstrapSyncScreen

/**
 * Selecting a business does not navigate. Navigation happens on a later call, once businessId is
 * set.
 */
internal suspend fun businessNavigationEffect(
    navigator: Navigator,
    businessScreenModel: BusinessScreenModel,
    syncEngine: SyncEngine,
    businessStateDelegate: State<BusinessUiState>,
    authStateDelegate: State<AuthenticationUiState>,
    hasNavigatedDelegate: MutableState<Boolean>,
    observedBusinessIdDelegate: MutableState<String?>,
) {
    // hasNavigated makes each navigation below happen at most once while the flag stays true.
    if (businessStateDelegate.value.isLoading) return
    if (!authStateDelegate.value.isLoggedIn) return
    if (hasNavigatedDelegate.value) return

    // Only navigate when businesses have been fetched
    if (businessStateDelegate.value.businessesFetched) {
        when {
            // No businesses - navigate to business selection
            businessStateDelegate.value.businesses.isEmpty() -> {
                // replaceAll clears the back stack, so back does not return to this screen.
                navigator.replaceAll(BusinessSelectionScreen())
                hasNavigatedDelegate.value = true
            }
            // Multiple businesses - check if one is already selected
            businessStateDelegate.value.businesses.size > 1 &&
                    businessStateDelegate.value.businessId.isNullOrEmpty() -> {
                // Multiple businesses but none selected
                // Select the active business instead of just pushing BusinessSelectionScreen
                val activeBusiness = businessStateDelegate.value.businesses.firstOrNull {
                    // The first Active business in list order is chosen.
                    it.businessStatus ==
                        BusinessStatus.Active
                }

                // observedBusinessId stops repeated selection of the same id. hasNavigated stays
                // false so a later call can navigate.
                if (activeBusiness != null) {
                    // Select the active business
                    if (observedBusinessIdDelegate.value != activeBusiness.businessId) {
                        observedBusinessIdDelegate.value = activeBusiness.businessId
                        businessScreenModel.onAction(
                            BusinessAction.SelectBusinessFromList(activeBusiness.businessId),
                        )
                    }
                } else {
                    // Fallback to business selection screen if there's no active business
                    navigator.push(BusinessSelectionScreen())
                    // Unlike the other branches this uses push, leaving the current screen
                    // underneath.
                    hasNavigatedDelegate.value = true
                }
            }
            // Single business or a business already selected
            else -> {
                val businessId = businessStateDelegate.value.businessId
                // The list is non-empty here, since empty took the first branch, so businesses[0]
                // exists.
                if (businessId != null) {
                    // Determine if we should run the bootstrap flow
                    val needsBootstrap = syncEngine.shouldBootstrapFromRemote(businessId)
                    if (needsBootstrap) {
                        navigator.replaceAll(BootstrapSyncScreen(businessId = businessId))
                    } else {
                        navigator.replaceAll(NavigationPage())
                    }
                    // Set after either replaceAll so neither screen is shown twice.
                    hasNavigatedDelegate.value = true
                } else if (businessStateDelegate.value.businessId == null) {
                    // No business selected yet - observe the first one
                    val businessToObserve = businessStateDelegate.value.businesses[0].businessId
                    // Only trigger if not already observed
                    if (observedBusinessIdDelegate.value != businessToObserve) {
                        // Recorded before the action so a later call does not select it again.
                        observedBusinessIdDelegate.value = businessToObserve
                        businessScreenModel.onAction(
                            BusinessAction.SelectBusinessFromList(businessToObserve),
                        )
                    }
                }
            }
        }
    }
}
