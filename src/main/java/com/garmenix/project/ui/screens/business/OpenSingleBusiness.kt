/*
 * Opens the only business automatically when the loaded list has exactly one entry. It delegates
 * to openBusiness with the same collaborators that OpenBusinessHandler holds.
 */
package com.garmenix.project.ui.screens.business

import androidx.compose.runtime.State
import cafe.adriel.voyager.navigator.Navigator
import com.garmenix.project.data.sync.WorkspaceStartupCoordinator
import kotlinx.coroutines.CoroutineScope

internal suspend fun openSingleBusiness(
    businessState: State<BusinessUiState>,
    businessScreenModel: BusinessScreenModel,
    coroutineScope: CoroutineScope,
    startupCoordinator: WorkspaceStartupCoordinator,
    navigator: Navigator
) {
    // With exactly one business there is nothing to choose, so open it directly.
    val singleBusiness = businessState.value.businesses.singleOrNull()
    // singleOrNull is null for zero businesses and for two or more. A connection issue or a switch
    // already in progress also skips opening.
    if (!businessState.value.connectionIssue && singleBusiness != null && !businessState.value.businessSwitchInProgress) {
        openBusiness(
            businessScreenModel = businessScreenModel,
            coroutineScope = coroutineScope,
            startupCoordinator = startupCoordinator,
            navigator = navigator,
            business = singleBusiness
        )
    }
}
