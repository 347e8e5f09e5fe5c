package com.garmenix.project.sources.remote.models

/** The account the invite-staff function created, with the role and business it joined. */
data class InviteStaffResponse(
    val userId: String,
    val email: String,
    val roleId: String,
    val businessId: String
)
