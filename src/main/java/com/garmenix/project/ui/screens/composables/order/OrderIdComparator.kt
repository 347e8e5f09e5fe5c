/*
 * Sorts orders by orderId in natural ascending order via compareValues, which puts nulls first.
 */
package com.garmenix.project.ui.screens.composables.order

import com.garmenix.project.domain.models.supabase.OrderDomain

class OrderIdComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues((a as OrderDomain).orderId, (b as OrderDomain).orderId)
}
