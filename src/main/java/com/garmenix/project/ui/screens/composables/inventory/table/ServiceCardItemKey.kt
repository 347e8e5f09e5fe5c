/*
 * Turns a per-item key function into an index lookup, so index 2 yields key(items[2]).
 */
package com.garmenix.project.ui.screens.composables.inventory.table

import com.garmenix.project.domain.models.supabase.inventory.ProductDomain

private class ServiceCardItemKey(
    private val key: (ProductDomain) -> Any,
    private val items: List<ProductDomain>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
