/*
 * Sorts orders in ascending order of the net amount paid in cash. Each order's total is
 * netPaidAmount summed over only its CASH payment entries.
 */
package com.garmenix.project.ui.screens.composables.order

import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.domain.models.supabase.netPaidAmount

class CashPaidComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Null payment entries are dropped, so an order with no cash payment sums to zero. Every
        // element must be an OrderDomain, or the cast throws ClassCastException.
        val aVal = (a as OrderDomain).payment.filterNotNull()
            .filter { it.method == PaymentMethod.CASH }
            .sumOf { it.netPaidAmount() }
        val bVal = (b as OrderDomain).payment.filterNotNull()
            .filter { it.method == PaymentMethod.CASH }
            .sumOf { it.netPaidAmount() }
        return compareValues(aVal, bVal)
    }
}
