/*
 * Sorts orders in ascending order of the net amount paid through M_PESA. Each order's total is
 * netPaidAmount summed over only its M_PESA payment entries.
 */
package com.garmenix.project.ui.screens.composables.order

import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.domain.models.supabase.netPaidAmount

class MpesaPaidComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Null payment entries are skipped, so an order without M_PESA payments sums to zero and
        // precedes any order with a positive M_PESA total.
        val aVal = (a as OrderDomain).payment.filterNotNull()
            .filter { it.method == PaymentMethod.M_PESA }
            .sumOf { it.netPaidAmount() }
        val bVal = (b as OrderDomain).payment.filterNotNull()
            .filter { it.method == PaymentMethod.M_PESA }
            .sumOf { it.netPaidAmount() }
        return compareValues(aVal, bVal)
    }
}
