/*
 * Immutable user record scoped to one business. Names, contact details, pin, picture and
 * timestamps may be null, while roleId and userStatus are required. isApproved and is_synced are
 * Long values, and copy() creates changed versions.
 */
package com.garmenix.project.database

data class UserEntity(
    val userId: String,
    val businessId: String,
    val firstName: String?,
    val lastName: String?,
    val email: String?,
    val phone: String?,
    val roleId: String,
    val pin: String?,
    val profilePicture: String?,
    val isApproved: Long,
    val userStatus: String,
    val createdAt: String?,
    val lastLogin: String?,
    val is_synced: Long,
    val sync_error: String?
)
