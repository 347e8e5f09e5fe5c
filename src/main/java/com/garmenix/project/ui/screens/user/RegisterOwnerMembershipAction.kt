/*
 * Captures a business id and its owner user. Invoking it asks the screen model to register that
 * owner's membership in the business.
 */
package com.garmenix.project.ui.screens.user

import com.garmenix.project.domain.models.supabase.UserDomain

private class RegisterOwnerMembershipAction(
    private val owner: UserScreenModel,
    private val businessId: String,
    private val ownerUser: UserDomain,
) {
    suspend operator fun invoke() {
        owner.registerOwnerMembership(
            businessId,
            ownerUser,
        )
    }
}
