/*
 * Keeps a shared, newest-first list of at most six recent category picks, and maps a business type
 * and inventory type to the label of the add action. recordRecentCategorySelection keeps the list
 * free of repeated picks: it moves a repeated pick to the front and trims the oldest entry.
 */
package com.garmenix.project.ui.screens.composables.inventory.dialog.utils

import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryType
import com.garmenix.project.ui.screens.composables.inventory.dialog.models.RecentCategorySelection

/**
 * Top-level mutable list that lives for the whole process. It is ordered newest first.
 */
val recentCategorySelections: MutableList<RecentCategorySelection> = mutableListOf()

fun recordRecentCategorySelection(
    flow: FacetFlowDomain,
    categories: List<FacetFlowCategoryDomain>,
) {
    // An empty pick is never recorded.
    if (categories.isEmpty()) return
    val selection =
        RecentCategorySelection(
            flow.flowId,
            listOf(flow.name) + categories.map { it.categoryName },
            categories,
        )
    // A pick counts as identical when it has the same flow id and the same category ids in the
    // same order. Removing it before reinserting moves a repeated pick to the front instead of
    // storing it twice.
    recentCategorySelections.removeAll {
        it.flowId == selection.flowId &&
            it.categories.map { category ->
                category.id
            } == selection.categories.map { category -> category.id }
    }
    recentCategorySelections.add(0, selection)
    // After the insert the list holds at most seven entries, so dropping the last one keeps the
    // six most recent.
    if (recentCategorySelections.size > 6) {
        recentCategorySelections.removeLast()
    }
}

fun inventoryItemTypeLabel(
    businessType: BusinessType,
    selectedType: InventoryType,
): String {
    // Labels differ only for RAW_MATERIAL and PRODUCT_ITEM: restaurants say "Menu Item",
    // manufacturing keeps "Raw Material", and the other business types use "Item". The when has no
    // else branch, so adding an enum constant fails compilation until it is handled here.
    return when (businessType) {
        BusinessType.RestaurantStore ->
            when (selectedType) {
                InventoryType.RAW_MATERIAL -> "Add Raw Material"
                InventoryType.PRODUCT_ITEM -> "Add Menu Item"
                InventoryType.SERVICE -> "Add Service"
                InventoryType.EXPENSE -> "Add Expense"
            }

        BusinessType.ManufacturingStore ->
            when (selectedType) {
                InventoryType.RAW_MATERIAL -> "Add Raw Material"
                InventoryType.PRODUCT_ITEM -> "Add Product"
                InventoryType.SERVICE -> "Add Service"
                InventoryType.EXPENSE -> "Add Expense"
            }

        BusinessType.SalesStore ->
            when (selectedType) {
                InventoryType.RAW_MATERIAL -> "Add Item"
                InventoryType.PRODUCT_ITEM -> "Add Product"
                InventoryType.SERVICE -> "Add Service"
                InventoryType.EXPENSE -> "Add Expense"
            }

        BusinessType.Supermarket,
        BusinessType.Pharmacy,
        BusinessType.Warehouse,
        ->
            when (selectedType) {
                InventoryType.RAW_MATERIAL -> "Add Item"
                InventoryType.PRODUCT_ITEM -> "Add Product"
                InventoryType.SERVICE -> "Add Service"
                InventoryType.EXPENSE -> "Add Expense"
            }
    }
}
