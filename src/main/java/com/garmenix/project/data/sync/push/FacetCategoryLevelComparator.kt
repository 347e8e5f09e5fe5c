package com.garmenix.project.data.sync.push

import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain

/** Orders level-keyed facet category pairs by ascending level. */
internal val FacetCategoryLevelComparator =
    compareBy<Pair<Int, FacetFlowCategoryDomain>> { it.first }
