/*
 * Wraps an item-click callback and a service into a no-argument function that calls onItemClick
 * with that service.
 */
package com.garmenix.project.ui.screens.composables.inventory.table

import com.garmenix.project.domain.models.supabase.inventory.ProductDomain

private class ServiceCardClickAction(
    private val onItemClick: (ProductDomain) -> Unit,
    private val service: ProductDomain,
) : () -> Unit {
    override fun invoke() = onItemClick(service)
}
