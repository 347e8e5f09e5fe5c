/*
 * Wraps an edit callback and a service into a no-argument function that calls onEdit with that
 * service.
 */
package com.garmenix.project.ui.screens.composables.inventory.table

import com.garmenix.project.domain.models.supabase.inventory.ProductDomain

private class ServiceCardEditAction(
    private val onEdit: (ProductDomain) -> Unit,
    private val service: ProductDomain,
) : () -> Unit {
    override fun invoke() = onEdit(service)
}
