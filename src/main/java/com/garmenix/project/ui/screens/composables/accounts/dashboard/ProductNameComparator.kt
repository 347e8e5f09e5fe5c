/*
 * Orders products alphabetically by name, ignoring case.
 */
package com.garmenix.project.ui.screens.composables.accounts.dashboard

import com.garmenix.project.domain.models.supabase.inventory.ProductDomain

private class ProductNameComparator<T> : Comparator<T> {
    override fun compare(
        a: T,
        b: T
    ): Int {
        // Both arguments are cast to ProductDomain, so any other element type throws
        // ClassCastException when compared.
        val aName = (a as ProductDomain).name.lowercase()
        val bName = (b as ProductDomain).name.lowercase()
        return compareValues(aName, bName)
    }
}
