/*
 * Defines the set of inventory change kinds that a DTO can carry, serialized with
 * kotlinx.serialization.
 */
package com.garmenix.project.sources.remote.supabase.models.inventory

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Inventory update type enum for DTO
 */
@Serializable
enum class UpdateTypeDto {
    @SerialName("NEW_PRODUCT")
    NEW_PRODUCT,

    @SerialName("QUANTITY_UPDATED")
    QUANTITY_UPDATED,

    @SerialName("QUANTITY_ADDED")
    QUANTITY_ADDED,

    @SerialName("QUANTITY_USED")
    QUANTITY_USED,

    @SerialName("PRICE_UPDATED")
    PRICE_UPDATED,

    @SerialName("PRODUCT_DELETED")
    PRODUCT_DELETED,

    @SerialName("PRODUCT_MODIFIED")
    PRODUCT_MODIFIED,

    @SerialName("RESTOCK_RECEIVED")
    RESTOCK_RECEIVED
}
