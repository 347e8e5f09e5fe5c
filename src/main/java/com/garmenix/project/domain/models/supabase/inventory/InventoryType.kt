/*
 * Enumerates four inventory categories: raw materials, product items, services and expenses.
 */
package com.garmenix.project.domain.models.supabase.inventory

enum class InventoryType {
    RAW_MATERIAL,
    PRODUCT_ITEM,
    SERVICE,
    EXPENSE
}
