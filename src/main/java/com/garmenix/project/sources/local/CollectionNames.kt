/*
 * Lists nine collection names; each constant's name is its own lowercase text.
 */
package com.garmenix.project.sources.local

enum class CollectionNames {
    users,
    businesses,
    roles,
    inventory,
    raw_materials,
    menu_items,
    orders,
    payments,
    expenses
}
