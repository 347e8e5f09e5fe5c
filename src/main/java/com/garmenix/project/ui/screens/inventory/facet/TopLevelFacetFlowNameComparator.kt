/*
 * Gives the same ordering as FacetFlowNameComparator, kept as a separate class.
 */
package com.garmenix.project.ui.screens.inventory.facet

import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import kotlin.comparisons.compareValues

// Orders flows by name, ignoring case.
class TopLevelFacetFlowNameComparator : Comparator<FacetFlowDomain> {
    override fun compare(a: FacetFlowDomain, b: FacetFlowDomain): Int {
        // lowercase() uses the root locale, so "Item" and "ITEM" both become "item" and compare as
        // 0.
        return compareValues(a.name.lowercase(), b.name.lowercase())
    }
}
