/*
 * Like BusinessScreenModelUpdateBusinessAction, this is a no-argument suspend action that hands
 * its business to updateBusiness.
 */
package com.garmenix.project.ui.screens.business

import com.garmenix.project.domain.models.supabase.BusinessDomain

internal class BusinessScreenModelUpdateBusinessAlternateAction(
    private val screenModel: BusinessScreenModel,
    private val businessToUpdate: BusinessDomain,
) : suspend () -> Unit {
    override suspend fun invoke() {
        screenModel.updateBusiness(businessToUpdate)
    }
}
