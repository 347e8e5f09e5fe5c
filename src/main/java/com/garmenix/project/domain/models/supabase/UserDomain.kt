/*
 * Models a business team member and derives one display name from first and last names, exposed as
 * a property and two functions.
 */
package com.garmenix.project.domain.models.supabase

import kotlin.time.Instant

/** A team member of a business. [pin] holds the SHA-256 hash of the 4-digit PIN, never the PIN. */
data class UserDomain(
    val userId: String = "",
    val businessId: String = "",
    val firstName: String? = null,
    val lastName: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val roleId: String = "",
    val pin: String? = null,
    val profilePicture: String? = null,
    val isApproved: Boolean = false,
    val userStatus: UserStatus = UserStatus.Active,
    val createdAt: Instant? = null,
    val lastLogin: Instant? = null
)

val UserDomain.displayName: String
    get() {
        // Names are trimmed and blank ones dropped, so (" Ann ", null) gives "Ann" and no names
        // gives an empty string.
        val name = listOfNotNull(
            firstName?.trim()?.takeIf { it.isNotBlank() },
            lastName?.trim()?.takeIf { it.isNotBlank() }
        ).joinToString(" ")
        return name
    }

/**
 * Distinct JVM names keep these functions from clashing with the property's getDisplayName getter.
 */
@JvmName("getDisplayNameOf")
fun UserDomain.getDisplayName(): String = displayName

@JvmName("getDisplayNameOf2")
fun getDisplayName(user: UserDomain): String = user.displayName
