/*
 * Sorts orders by how many entries their items list holds, fewest first, ignoring quantities.
 */
package com.garmenix.project.ui.screens.composables.order

import com.garmenix.project.domain.models.supabase.OrderDomain

class ItemCountComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues((a as OrderDomain).items.size, (b as OrderDomain).items.size)
}
