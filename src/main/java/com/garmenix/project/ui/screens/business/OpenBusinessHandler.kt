/*
 * Wraps the openBusiness call as a one-argument function object. It holds the screen model,
 * coroutine scope, startup coordinator and navigator, so callers only pass the chosen business.
 */
package com.garmenix.project.ui.screens.business

import cafe.adriel.voyager.navigator.Navigator
import com.garmenix.project.data.sync.WorkspaceStartupCoordinator
import com.garmenix.project.domain.models.supabase.BusinessDomain
import kotlinx.coroutines.CoroutineScope

internal class OpenBusinessHandler(
    private val businessScreenModel: BusinessScreenModel,
    private val coroutineScope: CoroutineScope,
    private val startupCoordinator: WorkspaceStartupCoordinator,
    private val navigator: Navigator
) : Function1<BusinessDomain, Unit> {
    /**
     * Forwards every held collaborator unchanged, and each invocation runs openBusiness once for
     * the given business.
     */
    override fun invoke(business: BusinessDomain) {
        openBusiness(
            businessScreenModel = businessScreenModel,
            coroutineScope = coroutineScope,
            startupCoordinator = startupCoordinator,
            navigator = navigator,
            business = business
        )
    }
}
