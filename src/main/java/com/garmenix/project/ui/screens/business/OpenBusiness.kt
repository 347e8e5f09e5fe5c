/*
 * Opens a business by suspending until the startup coordinator has tried to get that business's
 * essentials ready. It then replaces the whole navigator stack with one screen chosen by the
 * result.
 */
package com.garmenix.project.ui.screens.business

import cafe.adriel.voyager.navigator.Navigator

import com.garmenix.project.data.sync.WorkspaceStartupCoordinator
import com.garmenix.project.data.sync.models.EssentialsResult
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.ui.screens.composables.navigation.NavigationPage
import com.garmenix.project.ui.screens.sync.BootstrapSyncScreen

internal suspend fun openBusiness(
    startupCoordinator: WorkspaceStartupCoordinator,
    business: BusinessDomain,
    navigator: Navigator
) {
    val essentialsResult = startupCoordinator.ensureEssentialsReady(businessId = business.businessId)
    // Only FAILED_WITHOUT_CACHE leads to the bootstrap sync screen; every other result goes to
    // NavigationPage.
    if (essentialsResult == EssentialsResult.FAILED_WITHOUT_CACHE) {
        navigator.replaceAll(BootstrapSyncScreen(businessId = business.businessId))
    } else {
        navigator.replaceAll(NavigationPage())
    }
}
