/*
 * Binds a business and a completion callback to a no-argument suspend action that asks the screen
 * model to switch the active business to it.
 */
package com.garmenix.project.ui.screens.business

import com.garmenix.project.domain.models.supabase.BusinessDomain

internal class BusinessScreenModelSwitchActiveBusiness(
    private val screenModel: BusinessScreenModel,
    private val business: BusinessDomain,
    private val onSwitchComplete: () -> Unit,
) : suspend () -> Unit {
    override suspend fun invoke() {
        screenModel.handleSwitchingActiveBusiness(
            business,
            onSwitchComplete,
        )
    }
}
