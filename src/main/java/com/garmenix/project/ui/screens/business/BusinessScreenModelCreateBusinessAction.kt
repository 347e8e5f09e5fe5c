/*
 * Holds a business to create, a referral code and a completion callback, and forwards all three to
 * the screen model's createBusiness when invoked as a no-argument suspend action.
 */
package com.garmenix.project.ui.screens.business

import com.garmenix.project.domain.models.supabase.BusinessDomain

internal class BusinessScreenModelCreateBusinessAction(
    private val screenModel: BusinessScreenModel,
    private val businessToCreate: BusinessDomain,
    private val onBusinessCreated: suspend () -> Unit,
    private val referralCode: String,
) : suspend () -> Unit {
    override suspend fun invoke() {
        screenModel.createBusiness(
            businessToCreate,
            onBusinessCreated,
            referralCode,
        )
    }
}
