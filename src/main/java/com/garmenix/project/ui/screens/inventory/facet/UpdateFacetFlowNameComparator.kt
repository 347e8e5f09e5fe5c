/*
 * Orders facet flows by name ignoring case, so "apple" and "Apple" compare equal and both sort
 * before "Banana".
 */
package com.garmenix.project.ui.screens.inventory.facet

import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import java.util.Comparator

class UpdateFacetFlowNameComparator : Comparator<FacetFlowDomain> {
    override fun compare(a: FacetFlowDomain, b: FacetFlowDomain): Int {
        return compareValues(
            a.name.lowercase(),
            b.name.lowercase()
        )
    }
}
