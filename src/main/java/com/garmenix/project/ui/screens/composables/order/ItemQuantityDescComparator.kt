/*
 * Sorts orders by total item quantity, largest first. An order with no items sums to 0.0 and goes
 * last.
 */
package com.garmenix.project.ui.screens.composables.order

import com.garmenix.project.domain.models.supabase.OrderDomain

class ItemQuantityDescComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues(
            (b as OrderDomain).items.sumOf { it.quantity.toDouble() },
            (a as OrderDomain).items.sumOf { it.quantity.toDouble() }
        )
}
