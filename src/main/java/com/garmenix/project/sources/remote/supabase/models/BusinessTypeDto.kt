/*
 * Serializable business category; with no SerialName overrides, each constant encodes as its
 * declared name.
 */
package com.garmenix.project.sources.remote.supabase.models

import kotlinx.serialization.Serializable

@Serializable
enum class BusinessTypeDto {
    SalesStore,
    RestaurantStore,
    ManufacturingStore,
    Supermarket,
    Pharmacy,
    Warehouse
}
