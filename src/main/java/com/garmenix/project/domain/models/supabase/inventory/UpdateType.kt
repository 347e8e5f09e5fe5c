/*
 * Serializable enum of eight inventory update kinds; because kotlinx encodes each by its constant
 * name, renaming one changes its serialized form.
 */
package com.garmenix.project.domain.models.supabase.inventory

import kotlinx.serialization.Serializable

@Serializable
enum class UpdateType {
    NEW_PRODUCT,
    QUANTITY_UPDATED,
    QUANTITY_ADDED,
    QUANTITY_USED,
    PRICE_UPDATED,
    PRODUCT_DELETED,
    PRODUCT_MODIFIED,
    RESTOCK_RECEIVED
}
