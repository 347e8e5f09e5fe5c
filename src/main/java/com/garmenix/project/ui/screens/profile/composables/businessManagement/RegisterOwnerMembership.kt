/*
 * Turns a newly created business and its creator into a RegisterOwnerMembership action and hands
 * it to the user screen model's onAction.
 */
package com.garmenix.project.ui.screens.profile.composables.businessManagement

import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.ui.screens.user.UserAction
import com.garmenix.project.ui.screens.user.UserScreenModel

/**
 * Registers the creator as the owner of the newly created business.
 */
internal fun registerOwnerMembership(
    userScreenModel: UserScreenModel,
    newBusiness: BusinessDomain,
    owner: UserDomain,
) {
    // Only the business ID is taken from newBusiness; the owner is passed through whole.
    userScreenModel.onAction(
        UserAction.RegisterOwnerMembership(
            businessId = newBusiness.businessId,
            owner = owner,
        )
    )
}
