/*
 * Sorts orders by total quantity across their items, smallest first. Each quantity is widened to
 * Double, so quantities 2 and 3 sum to 5.0.
 */
package com.garmenix.project.ui.screens.composables.order

import com.garmenix.project.domain.models.supabase.OrderDomain

class ItemQuantityComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues(
            (a as OrderDomain).items.sumOf { it.quantity.toDouble() },
            (b as OrderDomain).items.sumOf { it.quantity.toDouble() }
        )
}
