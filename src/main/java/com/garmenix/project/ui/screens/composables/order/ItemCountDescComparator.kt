/*
 * Sorts orders by number of item entries, most first, by comparing b's size before a's.
 */
package com.garmenix.project.ui.screens.composables.order

import com.garmenix.project.domain.models.supabase.OrderDomain

class ItemCountDescComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues((b as OrderDomain).items.size, (a as OrderDomain).items.size)
}
