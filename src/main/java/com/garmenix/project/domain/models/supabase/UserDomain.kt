package com.garmenix.project.domain.models.supabase

val UserDomain.displayName: String
    get() {
        // Names are trimmed and blanks dropped: " Ann " and null give "Ann".
        val name = listOfNotNull(
            firstName?.trim()?.takeIf { it.isNotBlank() },
            lastName?.trim()?.takeIf { it.isNotBlank() }
        ).joinToString(" ")
        return name
    }
