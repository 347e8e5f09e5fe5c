/*
 * Pairs a user with a nullable role and flags marking the current viewer, owner, active and
 * protected-owner status.
 */
package com.garmenix.project.ui.screens.team

import com.garmenix.project.domain.models.supabase.RoleDomain
import com.garmenix.project.domain.models.supabase.UserDomain

data class TeamMember(
    val user: UserDomain,
    val role: RoleDomain?,
    val isYou: Boolean,
    val isOwner: Boolean,
    val isActive: Boolean,
    val isProtectedOwner: Boolean
)
