/*
 * Starts the team screen model for the given business. It passes the business id, the business
 * type and the current user's id, which is null when there is no user.
 */
package com.garmenix.project.ui.screens.profile

import androidx.compose.runtime.State
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.ui.screens.team.TeamAction
import com.garmenix.project.ui.screens.team.TeamScreenModel

internal fun startTeamForBusiness(
    teamScreenModel: TeamScreenModel,
    currentUser: UserDomain?,
    business: State<BusinessDomain>,
) {
    // A blank business id skips the start entirely, so no action is sent to the model.
    if (business.value.businessId.isNotBlank()) {
        teamScreenModel.onAction(
            TeamAction.Start(
                business.value.businessId,
                business.value.businessType,
                currentUser?.userId
            )
        )
    }
}
