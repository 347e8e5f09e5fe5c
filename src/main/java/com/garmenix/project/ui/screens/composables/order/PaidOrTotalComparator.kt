/*
 * Sorts orders ascending by an effective amount. That amount is the summed net payments, or the
 * items' summed totalPrice when the payment sum is not above zero.
 */
package com.garmenix.project.ui.screens.composables.order

import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.netPaidAmount

class PaidOrTotalComparator<T> : Comparator<T> {
    // Compares the paid amount, falling back to the items' total when nothing has been paid.
    override fun compare(a: T, b: T): Int {
        val orderA = a as OrderDomain
        val aVal = orderA.payment.filterNotNull().sumOf { payment -> payment.netPaidAmount().toDouble() }
            .takeIf { it > 0.0 } ?: orderA.items.sumOf { it.totalPrice.toDouble() }
        val orderB = b as OrderDomain
        val bVal = orderB.payment.filterNotNull().sumOf { payment -> payment.netPaidAmount().toDouble() }
            .takeIf { it > 0.0 } ?: orderB.items.sumOf { it.totalPrice.toDouble() }
        return compareValues(aVal, bVal)
    }
}
