package com.garmenix.project.domain.models.supabase

fun DomainPredefinedRole.displayName(): String = when (this) {
    DomainPredefinedRole.OWNER -> "Owner"
    DomainPredefinedRole.MANAGER -> "Manager"
    DomainPredefinedRole.STAFF -> "Staff"
    DomainPredefinedRole.KITCHEN -> "Kitchen Staff"
}

fun RoleDomain.displayName(): String {
    // Kitchen preset always shows its fixed canonical name regardless of any custom label
    if (roleName == DomainPredefinedRole.KITCHEN) {
        return roleName.displayName()
    }
    // Blank or whitespace-only custom labels fall back to the preset name, e.g. "  " on MANAGER
    // shows "Manager".
    return customRoleName?.takeIf { it.isNotBlank() } ?: roleName.displayName()
}

/** Only restaurant businesses can assign or use Kitchen roles. */
fun BusinessType.supportsKitchenRoles(): Boolean = this == BusinessType.RestaurantStore

/** Clears the kitchen privilege if the business type does not support Kitchen roles. */
fun DomainPrivileges.forBusinessType(businessType: BusinessType): DomainPrivileges {
    if (businessType.supportsKitchenRoles()) return this
    // Only manageKitchen is cleared; all other privileges carry over unchanged.
    return copy(
        manageKitchen = false
    )
}

/** Returns non-null error message if this role is incompatible with the given business type. */
fun RoleDomain.kitchenRestrictionError(businessType: BusinessType): String? {
    // Null means compatible; only a KITCHEN role outside restaurants is rejected.
    if (roleName == DomainPredefinedRole.KITCHEN && !businessType.supportsKitchenRoles()) {
        return "Kitchen roles are only available for restaurant businesses."
    }
    return null
}

@JvmName("forBusinessTypeOf")
fun forBusinessType(privileges: DomainPrivileges, businessType: BusinessType): DomainPrivileges =
    privileges.forBusinessType(businessType)

@JvmName("kitchenRestrictionErrorOf")
fun kitchenRestrictionError(role: RoleDomain, businessType: BusinessType): String? =
    role.kitchenRestrictionError(businessType)
