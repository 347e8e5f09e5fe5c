/*
 * Sorts orders by the ordinal of their status, so status constants declared earlier sort first
 * whatever their names.
 */
package com.garmenix.project.ui.screens.composables.order

import com.garmenix.project.domain.models.supabase.OrderDomain

class StatusComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val orderA = a as OrderDomain
        val orderB = b as OrderDomain
        return compareValues(orderA.status.ordinal, orderB.status.ordinal)
    }
}
