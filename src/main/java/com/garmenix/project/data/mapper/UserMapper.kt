/*
 * Converts user records among three forms: the remote record, the domain model and the local
 * database row. The remote and domain forms share types for every field except status, which goes
 * through the two enum mappers at the end. The local row stores flags as 0/1 Longs and stores
 * status and timestamps as text, which the entity reader parses back.
 */
package com.garmenix.project.data.mapper

import com.garmenix.project.database.UserEntity
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.models.supabase.UserStatus
import com.garmenix.project.sources.remote.supabase.models.UserDto
import com.garmenix.project.sources.remote.supabase.models.UserStatusDto
import kotlin.time.Instant

fun UserDomain.toDto(): UserDto = UserDto(
    userId = userId,
    businessId = businessId,
    firstName = firstName,
    lastName = lastName,
    email = email,
    phone = phone,
    roleId = roleId,
    pin = pin,
    profilePicture = profilePicture,
    isApproved = isApproved,
    userStatus = userStatus.toDto(),
    createdAt = createdAt,
    lastLogin = lastLogin
)

fun UserDomain.toLocal(isSynced: Boolean = true): UserEntity = UserEntity(
    userId = userId,
    businessId = businessId,
    firstName = firstName,
    lastName = lastName,
    email = email,
    phone = phone,
    roleId = roleId,
    pin = pin,
    profilePicture = profilePicture,
    isApproved = if (isApproved) 1L else 0L,
    userStatus = userStatus.name,
    createdAt = createdAt?.toString(),
    lastLogin = lastLogin?.toString(),
    is_synced = if (isSynced) 1L else 0L,
    null
)

/**
 * Reading a row back is strict. A status text that is not an exact UserStatus name makes valueOf
 * throw IllegalArgumentException, and malformed timestamp text makes Instant.parse throw. For
 * isApproved, only 1 reads as true, so 2 reads as false.
 */
fun UserEntity.toDomain(): UserDomain = UserDomain(
    userId = userId,
    businessId = businessId,
    firstName = firstName,
    lastName = lastName,
    email = email,
    phone = phone,
    roleId = roleId,
    pin = pin,
    profilePicture = profilePicture,
    isApproved = isApproved == 1L,
    userStatus = UserStatus.valueOf(userStatus),
    createdAt = createdAt?.let { Instant.parse(it) },
    lastLogin = lastLogin?.let { Instant.parse(it) }
)

/**
 * Timestamps already share a type with the domain model and are copied as is; only the status
 * needs an enum conversion.
 */
fun UserDto.toDomain(): UserDomain = UserDomain(
    userId = userId,
    businessId = businessId,
    firstName = firstName,
    lastName = lastName,
    email = email,
    phone = phone,
    roleId = roleId,
    pin = pin,
    profilePicture = profilePicture,
    isApproved = isApproved,
    userStatus = userStatus.toDomain(),
    createdAt = createdAt,
    lastLogin = lastLogin
)

/**
 * Both status mappers are exhaustive when expressions with no else branch. Adding a constant to
 * either enum stops compilation until the matching mapper handles it.
 */
fun UserStatus.toDto(): UserStatusDto = when (this) {
    UserStatus.Active -> UserStatusDto.Active
    UserStatus.InActive -> UserStatusDto.InActive
}

fun UserStatusDto.toDomain(): UserStatus = when (this) {
    UserStatusDto.Active -> UserStatus.Active
    UserStatusDto.InActive -> UserStatus.InActive
}
