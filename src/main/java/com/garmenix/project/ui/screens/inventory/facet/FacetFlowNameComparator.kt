/*
 * Supplies a case-insensitive name ordering for flows.
 */
package com.garmenix.project.ui.screens.inventory.facet

import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import kotlin.comparisons.compareValues

// Orders flows by name, ignoring case.
class FacetFlowNameComparator : Comparator<FacetFlowDomain> {
    override fun compare(a: FacetFlowDomain, b: FacetFlowDomain): Int {
        // Comparing "beta" with "Alpha" compares "beta" with "alpha" and gives a positive result,
        // so Alpha sorts first, while names that differ only in case compare equal.
        return compareValues(a.name.lowercase(), b.name.lowercase())
    }
}
