/*
 * Sorts orders by the name userMap holds for each order's userId, using case-sensitive String
 * ordering.
 */
package com.garmenix.project.ui.screens.composables.order

import com.garmenix.project.domain.models.supabase.OrderDomain

class UserNameComparator<T>(private val userMap: Map<String, String?>) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // A userId missing from userMap, or mapped to null, becomes "", so that order sorts before
        // every non-empty name.
        val aName = userMap[(a as OrderDomain).userId] ?: ""
        val bName = userMap[(b as OrderDomain).userId] ?: ""
        return compareValues(aName, bName)
    }
}
