/*
 * Links each navigation screen name to the one AccessAction it requires, held in a single
 * read-only lookup shared through an object.
 */
package com.garmenix.project.ui.composables.navigation

import com.garmenix.project.domain.models.supabase.AccessAction

/**
 * Keys are exact, case-sensitive screen strings, so a name not listed here gets null from a map
 * lookup.
 */
object NavigationAccessMap {
    // Mapeo de rutas a permisos
    val screenPrivileges: Map<String, AccessAction> = mapOf(
        "Dashboard" to AccessAction.VIEW_REPORTS,
        "Catalog" to AccessAction.MANAGE_SALES,
        "Orders" to AccessAction.MANAGE_ORDERS,
        "Inventory" to AccessAction.MANAGE_INVENTORY,
        "Profile" to AccessAction.MANAGE_USERS
    )
}
