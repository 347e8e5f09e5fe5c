/*
 * Binds a business id to a no-argument suspend action that starts the screen model observing that
 * business.
 */
package com.garmenix.project.ui.screens.business

internal class BusinessScreenModelObserveBusinessAction(
    private val screenModel: BusinessScreenModel,
    private val businessId: String,
) : suspend () -> Unit {
    override suspend fun invoke() {
        screenModel.observeBusiness(businessId)
    }
}
