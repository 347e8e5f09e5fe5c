/*
 * Sorts orders by the net amount paid in cash, largest first, using the same CASH-only
 * netPaidAmount sum as CashPaidComparator.
 */
package com.garmenix.project.ui.screens.composables.order

import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.domain.models.supabase.netPaidAmount

class CashPaidDescComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val bVal = (b as OrderDomain).payment.filterNotNull()
            .filter { it.method == PaymentMethod.CASH }
            .sumOf { it.netPaidAmount() }
        val aVal = (a as OrderDomain).payment.filterNotNull()
            .filter { it.method == PaymentMethod.CASH }
            .sumOf { it.netPaidAmount() }
        // Passing bVal first reverses the order. Cash totals of 500 and 200 put the 500 order
        // ahead, and equal totals return 0.
        return compareValues(bVal, aVal)
    }
}
