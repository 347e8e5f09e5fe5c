/*
 * Orders categories by ascending orderIndex. Equal indexes compare as 0, so a stable sort keeps
 * their prior relative order.
 */
package com.garmenix.project.ui.screens.inventory.facet

import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import java.util.Comparator

class InsertCategoryLambdaComparator : Comparator<FacetFlowCategoryDomain> {
    override fun compare(a: FacetFlowCategoryDomain, b: FacetFlowCategoryDomain): Int {
        return compareValues(a.orderIndex, b.orderIndex)
    }
}
