/*
 * Lists the six kinds of store a business can be declared as.
 */
package com.garmenix.project.domain.models.supabase

enum class BusinessType {
    SalesStore,
    RestaurantStore,
    ManufacturingStore,
    Supermarket,
    Pharmacy,
    Warehouse
}
