/*
 * Wraps the screen model's toMembers as a suspend function object that takes user and role lists.
 */
package com.garmenix.project.ui.screens.team

import com.garmenix.project.domain.models.supabase.RoleDomain
import com.garmenix.project.domain.models.supabase.UserDomain

internal class TeamScreenModelStartLambda(
    private val screenModel: TeamScreenModel
) {
    suspend operator fun invoke(members: List<UserDomain>, roles: List<RoleDomain>) =
        screenModel.toMembers(members, roles)
}
