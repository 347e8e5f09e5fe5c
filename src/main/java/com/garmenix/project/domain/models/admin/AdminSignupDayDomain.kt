package com.garmenix.project.domain.models.admin

// Number of sign-ups on a single day.
data class AdminSignupDayDomain(
    val date: String,
    val count: Int,
)
