/*
 * Orders categories by ascending orderIndex, so sorting with it puts index 0 before 1 before 2.
 */
package com.garmenix.project.ui.screens.inventory.facet

import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import java.util.Comparator

class InsertCategoryComparator : Comparator<FacetFlowCategoryDomain> {
    override fun compare(a: FacetFlowCategoryDomain, b: FacetFlowCategoryDomain): Int {
        return compareValues(a.orderIndex, b.orderIndex)
    }
}
