package com.garmenix.project.ui.screens.composables.order

import com.garmenix.project.domain.models.supabase.OrderDomain

/**
 * Sorts orders ascending by updatedAt's natural ordering via compareValues, which puts nulls
 * first.
 */
class UpdatedAtComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues((a as OrderDomain).updatedAt, (b as OrderDomain).updatedAt)
}
