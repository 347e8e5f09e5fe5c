/*
 * Holds the order lines left after a cart edit and the ids of any removed lines, which default to
 * an empty list.
 */
package com.garmenix.project.ui.screens.catalog

import com.garmenix.project.domain.models.supabase.OrderItemDomain

data class CartLineMutationResult(
    val items: List<OrderItemDomain>,
    val removedItemIds: List<String> = emptyList()
)
