/*
 * Binds a business to a no-argument suspend action that passes it to the screen model's
 * updateBusiness.
 */
package com.garmenix.project.ui.screens.business

import com.garmenix.project.domain.models.supabase.BusinessDomain

internal class BusinessScreenModelUpdateBusinessAction(
    private val screenModel: BusinessScreenModel,
    private val businessToUpdate: BusinessDomain,
) : suspend () -> Unit {
    override suspend fun invoke() {
        screenModel.updateBusiness(businessToUpdate)
    }
}
