/*
 * Immutable link from a user to a business with a role; isActive is stored as Long.
 */
package com.garmenix.project.database

data class UserBusinessRelationEntity(
    val id: String,
    val userId: String,
    val businessId: String,
    val roleId: String,
    val isActive: Long,
    val joinedAt: String
)
