/*
 * Declares a suspending hook that restocks inventory for a given order.
 */
package com.garmenix.project.ui.screens.catalog

import com.garmenix.project.domain.models.supabase.OrderDomain

/** Restock deleted order lines. */
interface CatalogInventoryRestorer {
    suspend fun restoreDeletedOrderInventory(order: OrderDomain)
}
