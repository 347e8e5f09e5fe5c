package com.garmenix.project.ui.screens.composables.order

import com.garmenix.project.domain.models.supabase.OrderDomain

/**
 * Sorts orders by orderId, highest first, by comparing b's id before a's.
 */
class OrderIdDescComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues((b as OrderDomain).orderId, (a as OrderDomain).orderId)
}
