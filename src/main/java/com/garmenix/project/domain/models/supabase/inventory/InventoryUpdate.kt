/*
 * Holds one item's quantity change and total, with its time as a Long and as text.
 */
package com.garmenix.project.domain.models.supabase.inventory

data class InventoryUpdate(
    val itemName: String,
    val quantityChange: Int,
    val totalQuantity: Int,
    val updateTime: Long,
    val formattedTime: String
)
