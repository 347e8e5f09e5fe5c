/*
 * Bundles the details for adding a team member: names, email, phone digits, role plus custom role
 * name, privileges, PIN, password and login method.
 */
package com.garmenix.project.ui.screens.team

import com.garmenix.project.domain.models.authentication.LoginMethod
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.domain.models.supabase.DomainPrivileges

data class NewTeamMember(
    val firstName: String,
    val lastName: String,
    val email: String,
    val phoneDigits: String,
    val role: DomainPredefinedRole,
    val customRoleName: String,
    val privileges: DomainPrivileges,
    val pin: String,
    val password: String,
    val loginMethod: LoginMethod
)
