package com.garmenix.project.ui.screens.user

import com.garmenix.project.domain.models.supabase.UserDomain

/**
 * Pure helper functions that compute typed results from state data.
 * These have no side effects and do not produce UserUiState.
 */

/**
 * Returns the number of active filters (role + user).
 * Pure function - no state mutation.
 */
fun getActiveFilterCount(roleFilter: String, userFilter: String): Int {
    var count = 0
    // Any value other than these exact, case-sensitive labels counts as an active filter.
    if (roleFilter != "All Roles") count++
    if (userFilter != "All Users") count++
    return count
}

/**
 * Verifies an operator belongs to the specified business.
 * Pure function - no state mutation.
 */
fun verifyActiveOperatorBelongsToBusiness(
    users: List<UserDomain>,
    operatorId: String,
    businessId: String
): Boolean {
    // The id and business must match on the same record.
    return users.any { it.userId == operatorId && it.businessId == businessId }
}

/**
 * Resolves the active operator for a business target.
 * Pure function - no state mutation.
 */
fun resolveOperatorForBusinessTarget(
    users: List<UserDomain>,
    businessId: String,
    authUserId: String?
): UserDomain? {
    val businessUsers = users.filter {
        // Status is compared by its enum name text.
        it.businessId == businessId && it.userStatus.name == "Active"
    }
    return when {
        businessUsers.isEmpty() -> null
        // A sole active user is returned even if it is not authUserId. With several, only the one
        // matching authUserId is returned, otherwise null.
        businessUsers.size == 1 -> businessUsers.first()
        else -> businessUsers.firstOrNull { it.userId == authUserId }
    }
}
